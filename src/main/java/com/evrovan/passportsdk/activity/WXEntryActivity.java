/*
 * Receives WeChat SDK callbacks for either login or sharing. The action type stored in
 * LoginPreferences decides which one: processData builds the matching manager from the stored app
 * id and credentials, and passes the intent to that manager's WeChat API, which calls back onResp.
 * onResp routes the response to the same manager and then always finishes. An unknown type
 * finishes at once.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.WeChatLoginManager;
import com.evrovan.passportsdk.prefs.LoginPreferences;
import com.evrovan.passportsdk.share.manager.WeChatShareManager;
import com.evrovan.passportsdk.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录与分享回调Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	/**
	 * 1 means login and 2 means share; it is reread from preferences for every intent.
	 */
	private int type;//微信用途，login or share
	private WeChatLoginManager loginManager;
	private WeChatShareManager shareManager;

	private void processData() {
		getIntent();
		LoginPreferences prefs = new LoginPreferences(this);
		type = prefs.getActionType();
		Logger.i(TAG, "[processData] [weChat action] type =" + type);

		switch (type) {
		case 1: {
			loginManager = (WeChatLoginManager) WeChatLoginManager.getInstance(this, prefs.getAppId(), null,
					prefs.getClientId(), prefs.getClientSecret());
			handleLoginIntent();
			break;
		}
		case 2: {
			shareManager = (WeChatShareManager) WeChatShareManager.getInstance(this, prefs.getAppId());
			handleShareIntent(shareManager);
			break;
		}
		default:
			finish();
			break;
		}
	}

	/**
	 * 获取登录回调对象。子类可重写提供
	 */
	protected IResponseUIListener getLoginListenerBackup() {
		return null;
	}

	/**
	 * 获取分享回调对象。子类可重写提供
	 */
	protected IResponseUIListener getShareListenerBackup() {
		return null;
	}

	protected void handleLoginIntent() {
		if ( loginManager.iwxapi!= null) {
			Logger.i(TAG, "[handleLoginIntent]");
			loginManager.setIResponseUIListener(getLoginListenerBackup());
			loginManager.iwxapi.handleIntent(getIntent(), WXEntryActivity.this);
		}
	}

	protected void handleShareIntent(WeChatShareManager shareManager) {
		if (shareManager.iwxapi != null) {
			Logger.i(TAG, "[handleShareIntent]");
			shareManager.setIResponseUIListener(getShareListenerBackup());
			shareManager.iwxapi.handleIntent(getIntent(), WXEntryActivity.this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processData();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent() in the handlers and in onResp must see this new intent, not the one that
		// started the activity.
		setIntent(intent);
		processData();
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.i(TAG, "[onResp] [weChat callBack result] type=" + type + ",resp="
				+ ((resp == null) ? "null" : "not null"));
		// A null response skips routing, but the activity still finishes.
		if (resp != null) {
			switch (type) {
				case 1: {
					if (loginManager != null) {
						loginManager.callback(resp, getIntent().getExtras());
					}
					break;
				}
				case 2: {
					if (shareManager != null) {
						shareManager.callback(resp.errCode, resp.errStr);
					}
					break;
				}
				default:
					break;
			}
		}
		finish();
	}
}
