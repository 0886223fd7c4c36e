/*
 * Hosts a WebView that loads a provider-specific authorization URL built from the launch extras,
 * then checks each navigation for a URL whose query string carries sgid. When one appears, the
 * query is parsed into a JSONObject and normalized. The result is saved through UserInfoManager
 * and PreferenceUtil and handed to the listener taken from the matching login manager's static
 * field, and the activity finishes. Because the listener is read in initViews, the manager must
 * set it before startActivity is called. Back or cancel reports ERR_CODE_LOGIN_CANCEL, and a load
 * error reports the WebView error code.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.passportsdk.BaiduLoginManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.QQWapLoginManager;
import com.evrovan.passportsdk.RenLoginManager;
import com.evrovan.passportsdk.UserInfoManager;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.passportsdk.util.ResourceUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	百度／人人／QQ／微博 wap登录页面，加载授权页面
 */
public class WebViewLoginActivity extends Activity {

	private final static String TAG = WebViewLoginActivity.class.getSimpleName();
	private Context context;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Set to null after the first success, which also makes tryHandleLoginUrl stop matching any
	 * later URL.
	 */
	private IResponseUIListener listener;
	private ProviderType providerType;
	
	private String clientId;
	/**
	 * Holds "1" or "0" as written by startActivity, kept as a string so it can go into the URL and
	 * the saved state unchanged.
	 */
	private String thirdInfo;
	private String thirdAppId;
	private TextView titleView;
	
	/**
	 * 回调登录失败
	 * @param errCode
	 * @param errMsg
	 */
	private void reportFailure(int errCode, String errMsg) {
		// Does nothing without a listener, so nothing is reported once a success has cleared it.
		if (listener != null) {
			Logger.i(TAG, "[onFail] errCode=" + errCode + ",errMsg=" + errMsg
					+ ",type=" + providerType.toString());
			listener.onFail(errCode, errMsg);
		}
	}
	
	/**
	 * 解析外部传入的参数
	 * @param bundle
	 */
	private void parseArguments(Bundle bundle) {
		if (bundle != null) {
			// These keys must match the ones written by startActivity and onSaveInstanceState.
			// With a null bundle every field stays null and initViews picks no provider branch.
			providerType = (ProviderType) bundle.getSerializable("type");
			clientId = bundle.getString("clientId");
			thirdInfo = bundle.getString("thirdInfo");
			thirdAppId = bundle.getString("thirdAppid");
		}
	}
	
	/**
	 * 初始化页面
	 */
	private void initViews() {
		context = this;
		// 初始化标题及webview
		titleView = (TextView) findViewById(ResourceUtil.getId(this, "passport_activity_base_title_tv"));
		webView = (WebView) findViewById(ResourceUtil.getId(this, "login_webview"));
		// JavaScript is enabled so the authorization pages can run, while file access stays off.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		CommonUtil.setWebContentsDebugging();
		// 设置加载进度
		progressBar = (ProgressBar) findViewById(ResourceUtil.getId(this, "passport_view_loading"));
		// 设置登录进度监听
		LoginWebViewClient webViewClient = new LoginWebViewClient();
		// The client must be installed before loadUrl so the very first navigation is already
		// checked.
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setSavePassword(false);
		// fix webview vulnerability
		if (Build.VERSION.SDK_INT >= 11) {
			// removeJavascriptInterface only exists from API 11, hence the version check.
			webView.removeJavascriptInterface("searchBoxJavaBridge");
			webView.removeJavascriptInterface("accessibilityTraversal");
			webView.removeJavascriptInterface("accessibility");
		}
		// If providerType matches no branch, url stays empty, the loaded address starts with
		// clientId, and listener stays null.
		String url = "";
		if (providerType == ProviderType.QQWAP) {
			// The provider name is only a fallback, used when the layout gave the title no text.
			if (TextUtils.isEmpty(titleView.getText())) {
				titleView.setText("腾讯QQ");
			}
			url = PassportInternalConstant.PASSPORT_URL_WAP_QQ;
			listener = QQWapLoginManager.listener;
		} else if (providerType == ProviderType.WEIBO) {
			if (TextUtils.isEmpty(titleView.getText())) {
				titleView.setText("新浪微博");
			}
			url = PassportInternalConstant.PASSPORT_URL_WAP_WEIBO;
			listener = WeiboLoginManager.mListener;
		} else if (providerType == ProviderType.RENREN) {
			if (TextUtils.isEmpty(titleView.getText())) {
				titleView.setText("人人");
			}
			url = PassportInternalConstant.PASSPORT_URL_WAP_REN;
			listener = RenLoginManager.listener;
		} else if (providerType == ProviderType.BAIDU) {
			if (TextUtils.isEmpty(titleView.getText())) {
				titleView.setText("百度");
			}
			url = PassportInternalConstant.PASSPORT_URL_WAP_BAIDU;
			listener = BaiduLoginManager.loginListener;
		}
		// clientId is appended directly, so each base URL must end where the clientId value
		// begins; e.g. thirdInfo true and thirdAppId "42" give base + clientId +
		// "&thirdInfo=1&third_appid=42".
		String fullUrl = url + clientId + "&thirdInfo=" + thirdInfo;
		if (!TextUtils.isEmpty(thirdAppId)) {
			fullUrl += "&third_appid=" + thirdAppId;
		}
		webView.loadUrl(fullUrl);
	}

	/**
	 * 拦截携带登录结果的回调地址
	 */
	private class LoginWebViewClient extends WebViewClient{
		
		/**
		 * 处理并保存登录结果
		 * @param obj
		 */
		private void dealInfo(JSONObject obj) {
			try {
				// For BAIDU the gender value is inverted: "1" becomes "0" and any other value
				// becomes "1".
				if (providerType == ProviderType.BAIDU && obj.has("gender")) {
					String gender = obj.getString("gender");
					obj.put("gender", gender.equals("1") ? "0" : "1");
				}
				// 保存thirdpart带过来的openid
				if (obj.has("userid")) {
					String user = obj.getString("userid");
					// Only a userid containing "@qq" is stored, and only the part before it, e.g.
					// "abc@qq" stores "abc".
					int index = user.indexOf("@qq");
					if (index != -1) {
						PreferenceUtil.setThirdPartOpenId(context, user.substring(0, index));
					}
				}
				// 转换头像参数
				if (obj.has("avatarLarge")) {
					// Renaming happens before saveUserInfo, so both the stored object and the one
					// given to the listener use the new keys.
					obj.put("large_avatar", obj.getString("avatarLarge"));
					obj.remove("avatarLarge");
				}
				if (obj.has("avatarMiddle")) {
					obj.put("mid_avatar", obj.getString("avatarMiddle"));
					obj.remove("avatarMiddle");
				}
				if (obj.has("avatarSmall")) {
					obj.put("tiny_avatar", obj.getString("avatarSmall"));
					obj.remove("avatarSmall");
				}
			
				// 保存用户信息
				UserInfoManager.getInstance(context).saveUserInfo(obj, false);
				// 保存下sgid
				if (obj.has("sgid")) {
					PreferenceUtil.setSgid(context, obj.getString("sgid"));;
				}
				// The full, already renamed object is also kept as a JSON string.
				PreferenceUtil.setUserinfo(context, obj.toString());
				// 成功回调
				if (listener != null) {
					Logger.i(TAG, "[dealInfo] [login success] type=" + providerType.toString());
					listener.onSuccess(obj);
					// Clearing here makes the success callback fire once, even though
					// shouldOverrideUrlLoading and onPageStarted can both see the same URL.
					listener = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 将query参数解析为JSON
		 * @param query
		 * @return
		 */
		private JSONObject parseQuery(String query) {
			JSONObject obj = new JSONObject();
			String[] arr = query.split("&");
			if (arr == null) {
				return obj;
			}
			try {
				for (int i = 0; i < arr.length; i++) {
					// The limit of 2 keeps any '=' inside the value, and pairs with no '=' are
					// dropped. E.g. "sgid=a%3Db&x" gives {"sgid":"a=b"}, and a repeated key keeps
					// its last value.
					String[] array = arr[i].split("=", 2);
					if (array.length == 2) {
						obj.put(URLDecoder.decode(array[0]), URLDecoder.decode(array[1]));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}
		
		/**
		 * url携带sgid时处理登录结果
		 * @param url
		 */
		public boolean tryHandleLoginUrl(String url) {
			// Once the listener is gone, no URL counts as a login result and pages load normally.
			if (listener == null) {
				return false;
			}
			String carriedInfo = null;
			try {
				String[] array = url.split("\\?", 2);
				if (array != null && array.length == 2) {
					carriedInfo = array[1];
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			JSONObject obj = null;
			if (carriedInfo != null) {
				obj = parseQuery(carriedInfo);
			}
			if (obj != null) {
				// The presence of sgid alone marks a login result; any other redirect keeps
				// loading in the WebView.
				if (obj.has("sgid")) {
					dealInfo(obj);
					return true;
				}
			}
			return false;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d(TAG, "[shouldOverrideUrlLoading] url=" + url);
			// Returning true keeps the WebView from loading the callback URL.
			if (tryHandleLoginUrl(url)) {
				finish();
				return true;
			}
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Also covers navigations that do not pass through shouldOverrideUrlLoading, such as
			// the URL given to loadUrl.
			if (tryHandleLoginUrl(url)) {
				finish();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The progress bar is hidden after the first finished page, and this class never shows
			// it again.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The listener is not cleared here, so each further load error is reported again.
			reportFailure(errorCode, description);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, and no failure is reported to the listener.
			handler.cancel();
		}

	}
	
	/**
	 * 启动授权页面
	 * @param activity
	 * @param clientId
	 * @param providerType
	 * @param thirdInfo
	 * @param thirdAppId
	 */
	public static void startActivity(Activity activity, String clientId, 
			ProviderType providerType, boolean thirdInfo, String thirdAppId) {
		Intent intent = new Intent(activity, WebViewLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", providerType);
		bundle.putString("clientId", clientId);
		// The boolean is sent as "1" or "0" because the page receives it as a URL parameter.
		bundle.putString("thirdInfo", thirdInfo ? "1" : "0");
		bundle.putString("thirdAppid", thirdAppId);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public void finish() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

	public void onBack(View view) {
		// QQWAP always cancels on back. Other providers first step back through WebView history
		// and cancel only when none is left.
		if (providerType != ProviderType.QQWAP && webView.canGoBack()) {
			// QQWAP不支持后退
			webView.goBack();
		} else {
			// cancel login
			reportFailure(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			int webViewId = ResourceUtil.getLayoutId(this,
					"passport_web_view");
			// getLayoutId returns 0 when the layout is not found. finish() only schedules closing,
			// so the code after this block still runs.
			if (webViewId != 0) {
				setContentView(webViewId);
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		Bundle bundle = (savedInstanceState == null ? 
				getIntent().getExtras() : savedInstanceState);
		parseArguments(bundle);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (providerType != ProviderType.QQWAP && webView.canGoBack()) {
				// QQWAP不支持后退
				webView.goBack();
				// The key is consumed only when the WebView navigated back. The cancel path falls
				// through to the default back handling.
				return true;
			} else {
				// cancel login
				reportFailure(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onRefresh(View view) {
		// History is cleared before reloading, so back navigation starts again from the reloaded
		// page.
		webView.clearCache(true);
		webView.clearHistory();
		webView.reload();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.d(TAG, "[onSaveInstanceState] clientId=" + this.clientId);
		// Writes the same keys parseArguments reads, so a recreated activity builds the same URL.
		// The listener is not saved and is re-read from the manager's static field.
		outState.putSerializable("type", providerType);
		outState.putString("clientId", clientId);
		outState.putString("thirdInfo", thirdInfo);
		outState.putString("thirdAppid", thirdAppId);
	}

}
