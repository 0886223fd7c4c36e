/*
 * Process-wide holder that moves login data between JSON, preferences and LoginUserInfo objects.
 * saveUserInfo and clearUserInfo also keep the shared package cache and the static user id and
 * sgid settings used for event reporting in step with login state. loadUserInfo rebuilds a
 * LoginUserInfo from stored preferences, while parseUserInfo builds one straight from a JSON
 * string.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.entity.LoginUserInfo;
import com.evrovan.passportsdk.prefs.UserInfoPreferences;
import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {
	
	private static UserInfoManager instance = null;
	
	private Context context;
	
	private UserInfoManager(Context context){
		this.context = context;
	}
	
	public synchronized static UserInfoManager getInstance(Context context){
		if(instance == null){
			// The application context is kept, so the singleton does not hold an activity.
			instance = new UserInfoManager(context.getApplicationContext());
		}
		return instance;
	}
	
	public LoginUserInfo loadUserInfo() {
		UserInfoPreferences prefs = UserInfoPreferences.getInstance(context);
		LoginUserInfo userInfo = new LoginUserInfo();
		// The package name comes from this app itself, not from preferences.
		userInfo.setPackageName(context.getPackageName());
		userInfo.setAccountType(prefs.readAccountType());
		userInfo.setAvatarUrl(prefs.readAvataUrl());
		userInfo.setGender(prefs.readGender());
		userInfo.setInfoTime(Long.valueOf(prefs.readInfoTime()));
		userInfo.setSgid(prefs.readSGid());
		userInfo.setUniqname(prefs.readUniqName());
		userInfo.setUserId(prefs.readUserId());

		return userInfo;
	}
	
	public void saveUserInfo(JSONObject userinfo, boolean isFirst) {
		if(userinfo == null) return;
		// Registering this app in the shared cache lets other apps find it as a source of user
		// info.
		new PassportPackageCache().addPackageToCache(context);
		UserInfoPreferences prefs = UserInfoPreferences.getInstance(context);
		Map<String, Object> map = new HashMap<String, Object>();
		// Missing keys become "" or gender 0, so the stored map always has all seven keys; the
		// avatar is stored under "avataurl" from "large_avatar".
		String sgid = userinfo.optString("sgid", "");
		String userid = userinfo.optString("userid", "");
		map.put("sgid", sgid);
		map.put("userid", userid);
		map.put("uniqname", userinfo.optString("uniqname", ""));
		map.put("avataurl", userinfo.optString("large_avatar", ""));
		map.put("gender", userinfo.optInt("gender", 0));
		map.put("accouttype", userinfo.optString("accouttype", ""));
		// infotime records when the data was saved, in milliseconds.
		map.put("infotime", System.currentTimeMillis());
		prefs.writeMap(map);
		
		SogouPlus.setUserId(context, userid);
		SogouPlus.setSgId(context, sgid);
		
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("sgid", sgid);
		extra.put("userid", userid);
		// isFirst picks the event name: true for registration, false for login.
		SogouPlus.onEvent(context, isFirst ? "sg_passport_reg" : "sg_passport_login", extra);
	}
	
	/**
	 * 清空用户信息, 停止统计，并清除 package cache
	 */
	public void clearUserInfo() {
		UserInfoPreferences.getInstance(context).clearPrefs();
		SogouPlus.setUserId(context, null);
		SogouPlus.setSgId(context, "");
		new PassportPackageCache().removePackageFromCache(context);
	}
	
	public static LoginUserInfo parseUserInfo(String userInfo) {
		LoginUserInfo user = null;
		// Returns null for null or empty input, and also for invalid JSON, since user is only
		// assigned after parsing succeeds.
		if (TextUtils.isEmpty(userInfo)) {
			return user;
		}
		try {
			JSONObject json = new JSONObject(userInfo);
			user = new LoginUserInfo();
			user.setSgid(json.optString("sgid"));
			user.setUserId(json.optString("userid"));
			// The avatar is set only when the key is present and not JSON null; otherwise the
			// object keeps its default.
			if (!json.isNull("large_avatar")) {
				user.setAvatarUrl(json.optString("large_avatar"));
			}
			user.setAccountType(json.optString("accouttype"));
			user.setGender(json.optInt("gender", 0));
			user.setUniqname(json.optString("uniqname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
}
