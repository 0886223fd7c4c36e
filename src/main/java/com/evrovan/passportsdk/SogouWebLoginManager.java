/*
 * Login manager that sends the user to a web view activity to sign in and keeps one shared
 * instance per process. login stores the listener and starts SgWebViewLoginActivity with the
 * client id and secret. handleResult takes the outcome by request code, saves the user info and
 * sgid on success, then notifies and drops the listener. logout clears stored user data and sends
 * a signed logout request, while getUserInfo only reads the saved JSON string from preferences.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.SgWebViewLoginActivity;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sogou Web登录，没有autoLogin 功能
 */
public class SogouWebLoginManager extends LoginManagerImpl {

	private static final String TAG = "SogouWebLoginManager";

	private static SogouWebLoginManager instance = null;
	private Context context;
	private IResponseUIListener listener;

	private String clientId;
	private String clientSecret;
	private String instanceId;

	/**
	 * Only the first call's client id, secret and context are used; later calls return the
	 * existing instance until destroy clears it.
	 */
	public static SogouWebLoginManager getInstance(Context context,
			String clientId, String clientSecret) {
		if (instance == null) {
			instance = new SogouWebLoginManager(clientId, clientSecret,
					context.getApplicationContext());
		}
		return instance;
	}

	private SogouWebLoginManager(String clientId, String clientSecret,
			Context context) {
		super(clientId, clientSecret, context);
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		// Computed once here and sent with every logout request.
		instanceId = MobileUtil.getInstanceId(context);
		Logger.i(
				TAG,
				String.format(
						"[SogouWebLoginManager] mContext=%s, mClientId=%s, mInstanceId=%s",
						context, clientId, instanceId));
	}

	@Override
	public void login(Activity context, String scope,
			IResponseUIListener listener, boolean autoLogin) {
		Logger.i(TAG, "##login## [login] [call] activity=" + context.getLocalClassName());
		// The listener is held until handleResult reports an outcome for a known request code and
		// clears it.
		this.listener = listener;
		Intent intent = new Intent();
		intent.setClass(context, SgWebViewLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("clientId", clientId);
		bundle.putString("clientSecret", clientSecret);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void logout() {
		PassportRequest request = new PassportRequest(context,
				PassportInternalConstant.PASSPORT_URL_LOGOUT,
				11, 0, null);
		// The sgid is read before the local data below is cleared, since clearing removes it.
		String sgid = PreferenceUtil.getSgid(context);
		Logger.i(TAG, "##logout## [logout] [call] sgid=" + sgid);
		// A LinkedHashMap keeps insertion order, so the params reach getParamsMD5 as client_id,
		// instance_id, sgid, and only then is the code added.
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("client_id", clientId);
		map.put("instance_id", instanceId);
		map.put("sgid", sgid);
		String code = CommonUtil.getParamsMD5(map, clientSecret);
		map.put("code", code);
		request.setParams(map);
		// clearUserInfo also removes this app's package from the shared cache file.
		UserInfoManager.getInstance(context).clearUserInfo();
		PreferenceUtil.removeUserinfo(context);
		PreferenceUtil.removeSgid(context);
		request.execute();
	}

	@Override
	public void destroy() {
		Logger.i(TAG, "[destroy] [call] mListener=" + listener);
		instance = null;
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		// Reads the JSON saved by handleResult; a missing value and unparsable JSON are reported
		// with different error codes.
		String userInfo = PreferenceUtil.getUserinfo(context);
		Logger.i(TAG, "[getUserInfo] [call] userInfo=" + userInfo);
		if (!TextUtils.isEmpty(userInfo)) {
			JSONObject userInfoJson = null;
			try {
				userInfoJson = new JSONObject(userInfo);
				listener.onSuccess(userInfoJson);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT,
						"用户信息格式不正确"); // 格式不正确
			}
		} else {
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT,
					"没有用户信息");
		}
	}

	/**
	 * Request code 1 means success with a JSON result, 2 a cancel and 3 an error; any other code
	 * returns early, so the listener stays set for a later result.
	 */
	public void handleResult(int requestCode, String result) {
		Logger.i(TAG, "[result] resultCode=" + requestCode + ",resultMsg="
				+ result);
		if (listener != null) {
			switch (requestCode) {
			case 1:
				// 处理结果
				try {
					JSONObject userinfo = new JSONObject(result);
					// Passing isFirst false records the event as a login rather than a
					// registration, and adds this package to the shared cache.
					UserInfoManager.getInstance(context).saveUserInfo(userinfo, false);
                    if (userinfo.has("sgid")) {
                    	PreferenceUtil.setSgid(context,userinfo.getString("sgid"));// 保存用户sgid
                    }
					PreferenceUtil.setUserinfo(context,userinfo.toString());// 保存用户信息
					// The listener gets a fresh JSONObject parsed again from result.
					listener.onSuccess(new JSONObject(result));
				} catch (JSONException e) {
					listener.onFail(-8, result);
					e.printStackTrace();
				}
				break;

			case 2:
				// 取消登录
				listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, result);
				break;

			case 3:
				// 结果出错
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, result);
				break;

			default:
				return;
			}

			// Clearing the listener makes each login deliver at most one outcome.
			listener = null;
		}
	}

	@Override
	public String getThirdPartOpenId() {
		Logger.i(TAG, "[getThirdPartOpenId] [call] openId=null");
		return null;
	}

}
