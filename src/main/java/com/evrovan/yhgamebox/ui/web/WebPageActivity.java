/*
 * Shows one web page in an XWalkView, with a back button and a tip shown when offline. onCreate
 * reads the url, source label, back-button option and pingback refer type from the intent, and it
 * marks a push message read. The page is loaded only in onXWalkUnavailable, which attaches a
 * WebJSInterface carrying the source label. finish returns the user to MainActivity when the page
 * came from a push message, a splash ad or a PUSH source.
 */
package com.evrovan.yhgamebox.ui.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.push.PushActionHandler;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.activity.MainActivity;

import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public class WebPageActivity extends GameBoxXWalkActivity {

    private String pingbackReferType;

    private String fromSource;

    private String url;

    private boolean isHideBack;

    private ImageView backButton;

    private XWalkView webView2;

    private TextView noNetTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        Intent intent = getIntent();
        // The push message is marked read only when a refer type is present; the same value later
        // decides where finish leads.
        if (intent.hasExtra("pingback_refer_type_intent_key")) {
            pingbackReferType = intent.getStringExtra("pingback_refer_type_intent_key");
            PushActionHandler.markPushMessageRead(this, intent, pingbackReferType);
        }
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }

        if (intent.hasExtra("from")) {
            fromSource = intent.getStringExtra("from");
        }

        if (intent.hasExtra("isHideBack")) {
            // Defaults to false, so the back button shows unless the intent asks otherwise.
            isHideBack = intent.getBooleanExtra("isHideBack", false);
        }
        webView2 = (XWalkView) findViewById(R.id.main_web_view);
        noNetTips = (TextView) findViewById(R.id.no_net_tips);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps one page through the view's history while it can, and only then
                // closes the activity.
                if (webView2 != null && webView2.getNavigationHistory().canGoBack()) {
                    webView2.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                } else {
                    finish();
                }
            }
        });

        // The listener is empty, so download requests from the page do nothing here.
        webView2.setDownloadListener(new XWalkDownloadListener(this){

            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
            }
        });

        noNetTips = (TextView) findViewById(R.id.no_net_tips);
        noNetTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tip reloads the page and shows the view again.
                webView2.reload(0);
                webView2.setVisibility(View.VISIBLE);
            }
        });
        // Connectivity is checked once, at creation. When offline, the view is hidden behind the
        // tip.
        if (!NetStatusReceiver.isConnected()) {
            noNetTips.setVisibility(View.VISIBLE);
            webView2.setVisibility(View.GONE);
        }
        if(isHideBack) {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onXWalkUnavailable() {
        // "activity" is the default source label when the intent gave none.
        if (TextUtils.isEmpty(fromSource)) {
            fromSource = "activity";
        }
        WebJSInterface wjsi = new WebJSInterface(fromSource, this, webView2);
        setupWebView(webView2, wjsi);
        webView2.loadUrl(url);
    }

    @Override
    public void finish() {
        // The activity finishes first; MainActivity is then started with CLEAR_TOP, so activities
        // above an existing MainActivity are cleared.
        super.finish();
        if (!TextUtils.isEmpty(pingbackReferType)) {
            switch (pingbackReferType) {
                // Of all refer types, only "push_push_msg" leads back to MainActivity.
                case "push_push_msg":
                    // 启动主界面
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("pingback_refer_type_intent_key", pingbackReferType);
                    startActivity(intent);
                    break;
            }
        }
        // Pages opened from a splash ad or a PUSH source also return to MainActivity, carrying the
        // refer type when one is set.
        if ("splash_ad".equals(fromSource)
                || "PUSH".equals(fromSource)) {
            // 启动主界面
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!TextUtils.isEmpty(pingbackReferType)) {
                intent1.putExtra("pingback_refer_type_intent_key", pingbackReferType);
            }
            startActivity(intent1);
        }
    }
}
