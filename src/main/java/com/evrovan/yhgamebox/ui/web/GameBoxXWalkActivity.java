package com.evrovan.yhgamebox.ui.web;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.rensatia.sharelib.core.ShareHelper;

import org.xwalk.core.XWalkView;

/**
 * Base of the activities that show web pages and web games. Crosswalk here is the XWalk stand-in,
 * which is always at hand, so onXWalkUnavailable() (where a subclass sets up and loads its page)
 * runs as soon as the subclass's onCreate has built the screen.
 */
public class GameBoxXWalkActivity extends BaseActivity {

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onXWalkUnavailable();
    }

    @Override
    protected void onDestroy() {
        ShareHelper.clearPageCallback(this);
        super.onDestroy();
    }

    protected void onXWalkUnavailable() {
    }

    protected void setupWebView(XWalkView webView, WebJSInterface jsInterface) {
        webView.addJavascriptInterface(jsInterface, "local_obj");
    }
}
