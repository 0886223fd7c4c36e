/*
 * Gives the Weibo SDK's SsoHandler an activity to start authorization from and to receive its
 * result. It shares state with WeiboLoginManager through that class's static fields (mListener,
 * mAuthInfo, mAuthListener, mSsoHandler), which the manager must fill before start is called. The
 * static instance lets outside code set a result or finish the activity. After the process is
 * recreated, the manager is rebuilt from saved state, and a new SsoHandler is given, by
 * reflection, the listener and request code it needs to accept the pending result.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.passportsdk.util.Logger;

import java.lang.reflect.Field;

public class WeiboAssistActivity extends Activity {
	
	private final static String TAG = "WeiboAssistActivity";

	/**
	 * Only one activity is tracked: onCreate overwrites it and onDestroy clears it.
	 */
	private static WeiboAssistActivity instance;
	
	/**
	 * resultCode is not used. The method returns the "extraData" extra written by
	 * setResultAndFinish, or null when the intent has no extras.
	 */
	public static String getResultData(int resultCode, Intent data) {
		if (data != null && data.getExtras() != null) {
			return data.getExtras().getString("extraData");
		} else {
			return null;
		}
	}
	
	public static void finishInstance() {
		if (instance != null) {
			instance.finish();
			instance = null;
		}
	}
	
	/**
	 * With no live instance nothing happens and the result is dropped.
	 */
	public static void setResultAndFinish(int resultCode, String extraData) {
		if (instance != null) {
			Intent data = new Intent();
			data.putExtra("extraData", extraData);
			instance.setResult(resultCode, data);
			finishInstance();
		}
	}

	/**
	 * 启动微博登录辅助页面
	 * @param activity
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, WeiboAssistActivity.class);
		// The fixed request code 60010 marks this activity's result for the caller's
		// onActivityResult.
		activity.startActivityForResult(intent, 
				60010);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the handler, which consumes the result of the authorization it
		// started.
		if (WeiboLoginManager.mSsoHandler != null) {
			Logger.i(TAG, "[onActivityResult]"
					+ " [invoke weibo sso handler authorizeCallBack]");
			WeiboLoginManager.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so finishInstance and setResultAndFinish work while authorization runs.
		instance = this;
		if (savedInstanceState == null) {
			// A fresh start needs all three manager fields. If any is missing, the activity closes
			// at once and no callback is made.
			if (WeiboLoginManager.mListener != null
					&& WeiboLoginManager.mAuthInfo != null 
					&& WeiboLoginManager.mAuthListener != null) {
				Logger.i(TAG, "[onCreate] [start weibo login]");
				WeiboLoginManager.mSsoHandler = new SsoHandler(instance, WeiboLoginManager.mAuthInfo);
				WeiboLoginManager.mInstance.isInstalled(null);
				WeiboLoginManager.mSsoHandler.authorize(WeiboLoginManager.mAuthListener);
			} else {
				finishInstance();
			}
		} else {
			// A null mAuthInfo means the static state was lost. If it is still set, nothing is
			// rebuilt and the pending result arrives through onActivityResult.
			if (WeiboLoginManager.mAuthInfo == null) {
				Logger.i(TAG, "[onCreate] [app crashed and reCreated]");
				WeiboLoginManager instance = (WeiboLoginManager) WeiboLoginManager
						.getInstance(getApplicationContext(), savedInstanceState);
				if (instance == null) {
					Logger.i(TAG, "[onCreate]"
							+ " [get instance from saveInstanceState is null]");
					WeiboLoginManager.getDefaultListener()
							.onFail(PassportConstant.ERR_CODE_LOGIN_PARAM,
									PassportConstant.ERROR_MSG_DEFAULT);
					return ;
				}
				if (WeiboLoginManager.mInstance.isInstalled(null)) {
					WeiboLoginManager.mSsoHandler = new SsoHandler(this, WeiboLoginManager.mAuthInfo);
					try {
						// These private SsoHandler fields are set so the new handler accepts the
						// pending SSO result as if it had sent the request itself. A missing field
						// throws and is reported through the default listener.
						Field mAuthListener = SsoHandler.class.getDeclaredField("mAuthListener");
						mAuthListener.setAccessible(true);
						mAuthListener.set(WeiboLoginManager.mSsoHandler, WeiboLoginManager.staticGetWeiboListener());
						Field REQUEST_CODE_SSO_AUTH = SsoHandler.class.getDeclaredField("REQUEST_CODE_SSO_AUTH");
						REQUEST_CODE_SSO_AUTH.setAccessible(true);
						int REQUEST_CODE_SSO_AUTH_INT = (Integer) REQUEST_CODE_SSO_AUTH.get(null);
						Field mSSOAuthRequestCode = SsoHandler.class.getDeclaredField("mSSOAuthRequestCode");
						mSSOAuthRequestCode.setAccessible(true);
						mSSOAuthRequestCode.setInt(WeiboLoginManager.mSsoHandler, REQUEST_CODE_SSO_AUTH_INT);
					} catch (Exception e) {
						WeiboLoginManager.getDefaultListener()
								.onFail(PassportConstant.ERR_CODE_LOGIN_PARAM,
										PassportConstant.ERROR_MSG_DEFAULT);
						e.printStackTrace();
					}
				} else {
					// If the client app is not installed, no SSO result can be resumed, so failure
					// is reported.
					WeiboLoginManager.getDefaultListener()
							.onFail(PassportConstant.ERR_CODE_LOGIN_PARAM,
									PassportConstant.ERROR_MSG_DEFAULT);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.i(TAG, "[onSaveInstanceState]");
		// Delegates to the manager so getInstance(context, savedInstanceState) can rebuild it
		// after recreation.
		WeiboLoginManager.saveInstanceState(outState);
	}
	
}
