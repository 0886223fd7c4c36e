package com.evrovan.yhgamebox.ui.web.defaultCore;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.web.BaseWebGameActivity;

/**
 * Plays a web game in Android's own WebView (games whose GameInfo asks for the default web core),
 * with WebDefaultCoreJSInterface as the page's "local_obj".
 */
public class WebGameDefaultWebViewActivity extends BaseWebGameActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.game_web_view);
        webView.setTag(gameInfo);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new WebDefaultCoreJSInterface(from, this, webView, gameInfo), "local_obj");
        webView.loadUrl(gameUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_game_default_core;
    }

    @Override
    protected void reloadGame() {
        webView.reload();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
