/*
 * Shows the password-recovery web page in a WebView placed inside the BaseActivity shell. Client
 * credentials come from the saved instance state when the activity is recreated, otherwise from
 * the start intent extras, otherwise from LoginManagerFactory.userEntity. onCreate then builds the
 * page URL with the client id, an optional skin and a return URL, and loads it. The WebViewClient
 * watches navigation for the return URL and either finishes the activity or clears the WebView
 * back history, depending on the user entity's destroy flag. Every finish reports back through
 * FindPasswordManager's callback before the screen closes.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrovan.passportsdk.FindPasswordManager;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.prefs.PassportPrefs;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.evrovan.passportsdk.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FindPasswordActivity.class.getSimpleName();

    /**
     * The credentials are attached only when both are non-empty; otherwise the intent has no
     * extras and the new activity falls back to LoginManagerFactory.userEntity.
     */
    public static void start(Activity activity, String clientId, String clientSecret) {
        Intent intent2FindPsw = new Intent();
        intent2FindPsw.setClass(activity, FindPasswordActivity.class);
        if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
            intent2FindPsw.putExtra("clientId", clientId);
            intent2FindPsw.putExtra("clientSecret", clientSecret);
        }
        activity.startActivity(intent2FindPsw);
    }

    private WebView webView;

    private String clientId;
    private String clientSecret;

    /**
     * Holds the return URL after normalizeReturnUrl; shouldOverrideUrlLoading compares each
     * navigation with it by exact equality.
     */
    private String returnUrl;
    /**
     * Copied from the user entity's destroy flag; it stays false when there is no user entity.
     */
    private boolean finishOnReturn;
    /**
     * Set when the return URL is reached without finishing; the next doUpdateVisitedHistory
     * consumes it and clears the back history once.
     */
    private boolean clearHistoryPending;

    // 确保返回地址的路径部分以"/"结尾。
    private String normalizeReturnUrl(String stringUrl) {
        // Example: a/b?x=1 splits into [a/b, x=1], the path becomes a/b/, and the parts rejoin as
        // a/b/?x=1. Without a query there is a single element that only gains the slash, and any
        // further '?' parts are rejoined unchanged.
        String[] arrUrl = stringUrl.split("\\?");
        if (!arrUrl[0].endsWith("/")) {
            arrUrl[0] += "/";
        }
        return TextUtils.join("?", arrUrl);
    }

    // 从Intent或LoginManagerFactory获取clientId和clientSecret。
    private void initAnimations() {
        UserEntity userEntity = null;
        // 从Activity intent 获取参数
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                clientId = bundle.getString("clientId");
                clientSecret = bundle.getString("clientSecret");
            } else {
                // 从LoginManagerFactory 获取参数
                if (LoginManagerFactory.userEntity == null) {
                    return;
                }
                userEntity = LoginManagerFactory.userEntity;
                clientId = userEntity.getClientId();
                clientSecret = userEntity.getClientSecret();
            }

        }
    }

    // 拼接找回密码地址，初始化WebView并设置标题栏。
    private void setAnimationListeners() {
        UserEntity userEntity = null;
        // The base URL comes from PassportPrefs; parameters are appended as v, display and
        // client_id, then skin and ru when they apply.
        StringBuilder sb = new StringBuilder(PassportPrefs.getInstance(FindPasswordActivity.this).getFindPasswordUrl());
        sb.append("?v=5&display=native");
        sb.append("&client_id=").append(clientId);

        // With no user entity, a fixed return URL is sent unencoded and finishOnReturn stays
        // false, so reaching that URL only clears history.
        if (LoginManagerFactory.userEntity == null) {
            returnUrl = "https://m.evrovan.com/";
            sb.append("&ru=https://m.evrovan.com/");
        } else {
            userEntity = LoginManagerFactory.userEntity;
            if (!TextUtils.isEmpty(userEntity.getWebViewSkin())) {
                sb.append("&skin=").append(userEntity.getWebViewSkin());
            }

            // With a user entity but no return URL, returnUrl stays null and no ru parameter is
            // sent, so neither return check below can match.
            if (userEntity.getFindPasswordReturnUrl() != null) {
                returnUrl = normalizeReturnUrl(userEntity.getFindPasswordReturnUrl());
                sb.append("&ru=").append(Uri.encode(returnUrl));
            }
            finishOnReturn = userEntity.isFindPasswordDestroyFlag();
        }
        webView = (WebView) super.findViewById(ResourceUtil.getId(this, "passport_activity_findpsw_page_webview_wv"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        CommonUtil.setWebContentsDebugging();
        if (Build.VERSION.SDK_INT >= 11) {
            // remove 3 js interfaces to disable searching
            webView.removeJavascriptInterface("searchBoxJavaBridge");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("accessibility");
        }
        webView.loadUrl(sb.toString());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for every resource the page loads; with no network a long toast appears and
                // the current load is stopped.
                if (!NetworkUtil.isNetworkAvailable(FindPasswordActivity.this)) {
                    Toast.makeText(FindPasswordActivity.this,
                            ResourceUtil.getStringId(FindPasswordActivity.this, "passport_string_content_net_no_conn"),
                            Toast.LENGTH_LONG).show();
                    view.stopLoading();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // finish page when the return url starts loading
                UserEntity userEntity = LoginManagerFactory.userEntity;
                // Reads LoginManagerFactory.userEntity afresh and matches by prefix against the
                // raw, un-normalized return URL, unlike shouldOverrideUrlLoading, which uses exact
                // equality with the normalized returnUrl.
                if (userEntity != null && userEntity.isFindPasswordDestroyFlag() && url != null
                        && userEntity.getFindPasswordReturnUrl() != null
                        && url.startsWith(userEntity.getFindPasswordReturnUrl())) {
                    finish();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 打开页面就弹出键盘
                if (!url.contains("findpwd/customer")) {
                    // A new Timer fires once after 500 ms on its own thread and forces the soft
                    // keyboard open; pages whose URL contains findpwd/customer are skipped.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }, 500);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Clearing here, after the new entry is recorded, leaves the return page as the
                // only history entry, so the next back press finishes the activity instead of
                // going back.
                if (clearHistoryPending) {
                    webView.clearHistory();
                    clearHistoryPending = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, "[shouldOverrideUrlLoading] url=" + url);
                // On an exact match, the destroy flag closes the activity; otherwise history
                // clearing is deferred to doUpdateVisitedHistory.
                if (!TextUtils.isEmpty(returnUrl) && url.equals(returnUrl)) {
                    if (finishOnReturn) {
                        finish();
                    } else {
                        clearHistoryPending = true;
                    }
                }
                // The default result lets the WebView load the URL itself, including the return
                // URL when the activity is not finishing.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load; no path lets it proceed.
                handler.cancel();
            }
        });
        // This activity is the left button's listener, and onClick handles the click.
        super.setTitleLeftButton(ResourceUtil.getDrawableId(this, "passport_btn_back"), this);
        super.setTitleText(getString(ResourceUtil.getStringId(this, "passport_string_title_findpassword")));
    }

    @Override
    public void finish() {
        // The manager callback runs on every exit path (back, title button, return URL) before the
        // views are removed and BaseActivity.finish applies the exit transition.
        FindPasswordManager.getInstance(clientId, clientSecret).doCallBack();
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();

    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and finishes only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int key = v.getId();
        // Only the left title icon is handled, since it is the only view registered with this
        // listener.
        if (key == ResourceUtil.getId(this, "passport_activity_base_title_left_iv")) {
            finish();
        }
    }

    /**
     * 创建Activity时所执行的初始化函数。
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            int layoutId = ResourceUtil.getLayoutId(this, "passport_activity_findpsw");
            // A layout id of 0 is treated as missing and the activity finishes; an exception
            // during lookup or inflation does the same.
            if (layoutId != 0) {
                this.setContentView(layoutId);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // 获取参数传递
        if (savedInstanceState == null) {
            this.initAnimations();
        } else {
            clientId = savedInstanceState.getString("clientId");
            clientSecret = savedInstanceState.getString("clientSecret");

        }

        // Runs on both paths, so the URL, the return settings and the WebView are rebuilt after
        // recreation from the current user entity.
        this.setAnimationListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面不可见时,暂停WebView计时器并隐藏键盘
        this.hideToastView();
        this.hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面可见时,恢复WebView计时器
        this.showToastView();
    }

    // make sure page resume when user open it next time
    private void showToastView() {
        UserEntity userEntity = LoginManagerFactory.userEntity;
        if (webView != null && userEntity != null && userEntity.isFindPasswordPauseTimers()) {
            webView.resumeTimers();
        }
    }

    // pause page when it isn't visible
    private void hideToastView() {
        UserEntity userEntity = LoginManagerFactory.userEntity;
        if (webView != null && userEntity != null && userEntity.isFindPasswordPauseTimers()) {
            webView.pauseTimers();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the WebView's window token, so webView must already be bound by
        // setAnimationListeners.
        inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "[onSaveInstanceState] clientId=" + clientId);
        // onCreate restores these two values; returnUrl and the flags are not saved because
        // setAnimationListeners recomputes them.
        outState.putString("clientId", clientId);
        outState.putString("clientSecret", clientSecret);
    }
}
