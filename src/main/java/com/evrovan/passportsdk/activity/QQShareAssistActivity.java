/*
 * Runs a QQ or Qzone share for a caller and reports the outcome to QQShareManager. startShare
 * packs the share type, app id and share bundle into the caller's intent and starts this activity.
 * onCreate reads those extras, creates the Tencent instance and starts the share, with
 * QQShareListener as the callback. The Tencent SDK delivers its result through onActivityResult to
 * the same listener, and it maps cancel, complete and error to result codes 3, 4 and 5.
 * setShareResult passes that code to the manager and finishes.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.share.manager.QQShareManager;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.plus.SogouPlus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareAssistActivity extends Activity {
	private Tencent tencent;
	private QQShareListener listener;
	private String appId;
	
	/**
	 * qq分享
	 * 
	 * @param appId
	 *            应用APPID
	 * @param type
	 *            分享类型（1-qq分享，2-qq空间分享）
	 * @param activity
	 *            当前调用activity
	 * @param intent
	 *            用于启动的Intent
	 * @param shareBundle
	 *            分享数据
	 */
	public static void startShare(Activity activity, Intent intent, int type,
			String appId, Bundle shareBundle) {
		// The caller's intent is used as given, so it must already name the component to start;
		// only the three extras read back in onCreate are added here.
		intent.putExtra("share.type", type);
		intent.putExtra("qq_share_id", appId);
		intent.putExtra("qq.share.extra.data", shareBundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a restart onCreate skips setup, so the listener can still be null when the SDK
		// result arrives; it is created here so the result still reaches setShareResult.
		if(listener == null){
			listener = new QQShareListener();
		}
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getBundleExtra("qq.share.extra.data");
		// On a restart with saved state no new share is started; the activity only waits for the
		// result of the share already in progress.
		if(null == savedInstanceState){
			if(extras != null){
				appId = getIntent().getStringExtra("qq_share_id");
				// Without an app id no Tencent instance is created; result 5 is reported with no
				// error data and the activity finishes.
				if(TextUtils.isEmpty(appId)){
					Logger.e("QQShareAssistActivity", "[onCreate] [qq app id is null] from="+getIntent().getStringExtra("start_from"));
					setShareResult(5, null);
					return;
				}
				try {
					tencent = Tencent.createInstance(appId, this);
					listener = new QQShareListener();
					Logger.d("QQShareAssistActivity", "[onCreate] appid="+appId);
					// share.type defaults to -1 when absent; only 1 (QQ) and 2 (Qzone) start a
					// share.
					switch (getIntent().getIntExtra("share.type", -1)) {
					case 1:
						tencent.shareToQQ(this, extras, listener);
						break;
					case 2:
						tencent.shareToQzone(this, extras, listener);
						break;
					}
				} catch (Exception e) {
					// Any exception from creating the instance or starting the share becomes
					// result 5, with the share-fail error code and the exception message nested as
					// error data.
					SogouPlus.onException(e);
					Logger.e("QQShareAssistActivity", "[onCreate] [start qq share fail] exception:"+e.toString());
					Bundle e_bundle = new Bundle();
					e_bundle.putInt("error_code",
							PassportConstant.ERR_CODE_USER_SHARE_FAIL);
					e_bundle.putString("error_msg",
							e.getMessage());
					setShareResult(5, e_bundle);
				}
			}else{
				Logger.i("QQShareAssistActivity", "[onCreate] [share bundle is null]");
				setShareResult(5, null);
			}
		}else{
			Logger.d("QQShareAssistActivity", "[onCreate] [QQShareAssistActivity is restart]");
		}
	}
	
	/**
	 * The manager always receives RESULT_OK; the real outcome is the share.result code, with any
	 * error details nested under error_data. finish() closes the activity after this one report.
	 */
	private void setShareResult(int result, Bundle error_data){
		Logger.d("QQShareAssistActivity", "[setShareResult] result:"+result);
		Bundle bundle = new Bundle();
		bundle.putInt("share.result", result);
		if (null != error_data) {
			bundle.putBundle("error_data", error_data);
		}
		QQShareManager manager = (QQShareManager) QQShareManager.getInstance(this, appId);
		manager.handleShareResult(RESULT_OK, bundle);
		finish();
	}
	
	private class QQShareListener implements IUiListener {
		@Override
		public void onCancel() {
			QQShareAssistActivity.this.setShareResult(3, null);
		}

		@Override
		public void onComplete(Object response) {
			// The response object is ignored; completion only reports code 4.
			QQShareAssistActivity.this.setShareResult(4, null);
		}

		@Override
		public void onError(UiError e) {
			Bundle bundle = new Bundle();
			// Error details come from the SDK's UiError and go out under the same error_code and
			// error_msg keys as the exception path in onCreate.
			bundle.putInt("error_code", e.errorCode);
			bundle.putString("error_msg", e.errorMessage);
			QQShareAssistActivity.this.setShareResult(5, bundle);
		}
	}

}
