/*
 * Sends a share request through WeiboShareManager and passes the Weibo response to
 * WeiboShareManager.mInstance.onResponse. The response arrives either in the intent of a recreated
 * activity or through onNewIntent. It relies on the manager's static mWeiboShareAPI and mInstance,
 * which must exist before start, and on the action string set by start. onResume reports code 1
 * when the user comes back with no response.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.evrovan.passportsdk.share.manager.WeiboShareManager;

public class WeiboShareAssistActivity extends Activity implements IWeiboHandler.Response {
	
	private static WeiboShareAssistActivity instance;
	
	/**
	 * True when the manager had to be rebuilt from saved state; passed along with every onResponse
	 * call.
	 */
	private boolean fromRestore = false;
	/**
	 * Resumes less than minIntervalMs (1000 ms) after the last counted one are ignored by
	 * onResume.
	 */
	private long lastResumeTime = 0, minIntervalMs = 1*1000;
	/**
	 * Set by the first counted resume and cleared by onResponse.
	 */
	private boolean awaitingResponse = false;
	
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
	
	public static void setResultAndFinish(int resultCode, String extraData) {
		if (instance != null) {
			Intent data = new Intent();
			data.putExtra("extraData", extraData);
			instance.setResult(resultCode, data);
			finishInstance();
		}
	}
	
	/**
	 * 启动微博分享辅助页面
	 * @param activity
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, WeiboShareAssistActivity.class);
		intent.setAction("com.evrovan.passport.sdk.weibo.share");
		activity.startActivityForResult(intent, 
				WeiboShareManager.REQUEST_CODE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (savedInstanceState == null) {
			// Sends only when launched with the action from start and with the manager state
			// present; otherwise it closes at once.
			if (TextUtils.equals("com.evrovan.passport.sdk.weibo.share", getIntent().getAction())
					&& WeiboShareManager.mWeiboShareAPI != null 
					&& WeiboShareManager.mInstance != null) {
				WeiboShareManager.mInstance.sendRequest(this);
			} else {
				finishInstance();
			}
		} else {
			// On recreation the manager is rebuilt first if its state was lost, then the intent is
			// checked for a response.
			if (WeiboShareManager.mWeiboShareAPI == null) {
				fromRestore = true;
				WeiboShareManager.getInstance(getApplicationContext(), savedInstanceState);
			}
			WeiboShareManager.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (WeiboShareManager.mWeiboShareAPI != null) {
			// A response arriving while this activity is still alive comes through here.
			WeiboShareManager.mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		awaitingResponse = false;
		if (WeiboShareManager.mInstance != null) {
			WeiboShareManager.staticGetListener();
			WeiboShareManager.mInstance.onResponse(baseResp.errCode, baseResp.errMsg, fromRestore);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		long curTime = System.currentTimeMillis();
		// lastResumeTime starts at 0, so the first resume always counts and sets awaitingResponse.
		// E.g. a first resume at t=0, no response, then a resume at t=5000 calls onResponse(1,
		// null, fromRestore).
		if (curTime - lastResumeTime > minIntervalMs) {
			lastResumeTime = curTime;
			if (awaitingResponse) {
				if (WeiboShareManager.mInstance != null) {
					WeiboShareManager.mInstance
							.onResponse(1, null, fromRestore);
				}
			} else {
				awaitingResponse = true;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		WeiboShareManager.saveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points to this activity, since a newer one may have
		// replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
