/*
 * Hosts the web login page in a WebView built in code, and turns navigations into results for
 * SogouWebLoginManager. onCreate runs initView to create the WebView, then initData builds the
 * login URL from the client id and loads it. The id and secret come from intent extras on first
 * start and from saved state afterwards. After each http page loads, a script from assets is
 * injected. URL interception maps a success scheme, a cancel scheme and the redirect address to a
 * result, a cancel or a reload.
 */
package com.evrovan.passportsdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.SogouWebLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SgWebViewLoginActivity extends Activity {
	private static final String TAG = "SgWebViewLoginActivity";

	private Context context;
	private WebView webView;
	private FrameLayout contentLayout;
	private String loginUrl;
	/**
	 * Set when the redirect address is intercepted, and cleared once the reloaded login page
	 * finishes, so back navigation cannot return to pages from before the reload.
	 */
	private boolean clearHistoryPending;

	private String clientId;
	private String clientSecret;

	/**
	 * Filled by loadScriptFromAssets on a background thread and reused for every later page, so
	 * the asset is read only until one read succeeds.
	 */
	private String sogouScript;

	/**
	 * 发送给第三方的通知
	 * @param code 1表示登录成功、2表示登录取消或返回、3表示登录失败
	 * @param yyMsg 回调内容
	 */
	private void notifyResult(int code, String yyMsg) {
		SogouWebLoginManager.getInstance(context, clientId, clientSecret).handleResult(code, yyMsg);
	}

	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			clientId = savedInstanceState.getString("clientId");
			clientSecret = savedInstanceState.getString("clientSecret");
		}

		// The ru redirect address appended here is the same one shouldOverrideUrlLoading
		// intercepts, which sends the page back to this URL.
		loginUrl = new StringBuilder(PassportInternalConstant.PASSPORT_URL_WAP_LOGIN_INDEX).append("?").append("client_id=").append(clientId)
				.append("&v=5").append("&ru=").append("https://m.portal.example/").toString();
		Logger.d(TAG, "[initData] login url=" + loginUrl);
		webView.loadUrl(loginUrl);
	}

	/**
	 * 根据系统版本执行js
	 */
	private void executeJs(String js){
		// evaluateJavascript exists only from API 19; older versions run the script as a
		// javascript: URL.
		if(Build.VERSION.SDK_INT<19) {
			webView.loadUrl("javascript:"+js);
		}else {
			webView.evaluateJavascript(js, null);
		}
	}

	private void initView() {
		int id = ResourceUtil.getLayoutId(context, "passport_activity_sg_web");
		if (id != 0) {
			setContentView(id);
		} else {
			finish();
		}

		contentLayout = (FrameLayout) findViewById(ResourceUtil.getId(context, "web_content"));
		// Created in code with the application context and added to the layout; onDestroy removes
		// and destroys it.
		webView = new WebView(getApplicationContext());
		contentLayout.addView(webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		CommonUtil.setWebContentsDebugging();
	}

	private WebViewClient webViewClient = new WebViewClient() {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// History is cleared only after the reloaded login page, not some other page, finishes
			// loading.
			if(loginUrl.equals(url) && clearHistoryPending) {
				webView.clearHistory();
				clearHistoryPending = false;
			}
			// On http and https pages, injects the script and binds clicks on .backlink elements
			// to call backBtnClick.
			if(url.startsWith("http")) {
				injectScript();
				executeJs("$('.backlink').click(function(e){ backBtnClick()})");
			}
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d(TAG, "[shouldOverrideUrlLoading] url=" + url);
			if (url.toLowerCase().startsWith("loginsuccess://".toLowerCase())) {
				try {
					String yyMsg = URLDecoder.decode(url, "UTF-8");
					yyMsg = yyMsg.substring(yyMsg.indexOf("{"));
					notifyResult(1, yyMsg);
				} catch (UnsupportedEncodingException e) {
					notifyResult(3, e.getMessage());
					e.printStackTrace();
				}
				finish();
			} else if(url.toLowerCase().startsWith("sgpassportscheme://".toLowerCase())) {
				notifyResult(2, "用户取消");
				finish();
			} else if("https://m.portal.example/".toLowerCase().equals(url.toLowerCase())) {
				webView.loadUrl(loginUrl);
				clearHistoryPending = true;
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		};
	};

	/**
	 * 注入js脚本
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void injectScript() {
		if(!TextUtils.isEmpty(sogouScript)) {
			executeJs(sogouScript);
			return;
		}
		new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... params) {
				return loadScriptFromAssets();
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				if(!TextUtils.isEmpty(s)){
					executeJs(s);
				}
			}
		}.execute();
	}

	/**
	 * Reads the asset in 1024-byte chunks, converts it with the platform default charset and
	 * caches the text. Any error returns null, and injectScript then runs nothing.
	 */
	private String loadScriptFromAssets() {
		InputStream assetsStream = null;
		ByteArrayOutputStream baos = null;
		try {
			assetsStream = getAssets().open("sogou.js");
			byte[] data = new byte[1024];
			int len;
			baos = new ByteArrayOutputStream();
			while ((len = assetsStream.read(data)) > 0) {
				baos.write(data, 0, len);
			}
			sogouScript = baos.toString();
			return sogouScript;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if(assetsStream != null) {
					assetsStream.close();
				}
				if(baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 隐藏输入法
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 1);
	}

	@Override
	public void onBackPressed() {
		// Back steps through web history first, and reports a cancel only from the first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			notifyResult(2, "用户取消");
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "[onCreate] [start sg webview login activity]");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;

		initView();
		initData(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webViewClient = null;
		contentLayout.removeAllViews();
		webView.destroyDrawingCache();
		webView.clearFormData();
		webView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.d(TAG, "[onSaveInstanceState] clientId=" + clientId);
		outState.putString("clientId", clientId);
		outState.putString("clientSecret", clientSecret);
	}
}
