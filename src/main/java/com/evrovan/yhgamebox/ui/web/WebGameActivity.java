package com.evrovan.yhgamebox.ui.web;

import android.os.Bundle;

import com.evrovan.yhgamebox.R;

import org.xwalk.core.XWalkView;

/**
 * Plays a web game in Crosswalk's XWalkView, with WebJSInterface as the page's "local_obj".
 */
public class WebGameActivity extends BaseWebGameActivity {

    private XWalkView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (XWalkView) findViewById(R.id.game_web_view);
        webView.setTag(gameInfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_game;
    }

    @Override
    protected void onXWalkUnavailable() {
        setupWebView(webView, new WebJSInterface(from, this, webView, gameInfo));
        webView.loadUrl(gameUrl);
    }

    @Override
    protected void reloadGame() {
        webView.reload(0);
    }

    @Override
    protected void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }
}
