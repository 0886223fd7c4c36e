/*
 * Routes launch requests from push payloads, home-screen shortcuts and gouzaiapp links to the
 * right screen, then closes without showing any layout of its own. onCreate checks connectivity
 * once, passes the launching intent to handleIntent or shows a busy toast, and always calls
 * finish() afterwards. handleIntent checks the push extra first and returns right after it. The
 * shortcut and link branches do not exclude each other, so an intent carrying both starts
 * SplashActivity from each branch. onNewIntent sends later intents through the same routing.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.push.PushActionHandler;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.utils.PreferenceUtils;

/**
 * 入口Activity：处理推送、桌面快捷方式以及 gouzaiapp:// 链接等启动请求，分发到对应页面后立即关闭。
 */
public class EntranceActivity extends BaseActivity {

    private static final String TAG = EntranceActivity.class.getCanonicalName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connectivity is checked only here; intents that arrive through onNewIntent are routed
        // without this check.
        boolean connected = NetStatusReceiver.isConnected();
        if (connected) {
            handleIntent(getIntent());
        } else {
            Toast.makeText(this, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
        }

        // finish() runs whether or not routing happened, so this activity never stays on the back
        // stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void handleIntent(Intent intent) {
        // A push extra takes precedence: even an empty payload returns here, so shortcut and link
        // data on the same intent are ignored.
        if (intent != null && intent.hasExtra("pushaction")) {
            String payload = intent.getStringExtra("pushaction");
            if (!TextUtils.isEmpty(payload)) {
                PushActionHandler.handlePushPayload(this, payload);
            }
            return;
        }


        if (intent != null && intent.hasExtra("shortcutToMain")) {
            Intent intent3 = new Intent(this, SplashActivity.class);
            //给予快捷启动标识
            intent3.putExtra("shortcutToMain", true);
            startActivity(intent3);
        }
        //处理 gouzaiapp://gou.zai.app 链接，参数为 gameId 或 packageName
        if (intent != null && intent.getData() != null) {

            Uri data = intent.getData();
            String scheme = data.getScheme();
            String host = data.getHost();
            String query = data.getQuery();
            if ("gouzaiapp".equals(scheme) && "gou.zai.app".equals(host) && !TextUtils.isEmpty(query)) {
                String gameId = data.getQueryParameter("gameId");
                String pkgName = data.getQueryParameter("packageName");
                if (!TextUtils.isEmpty(gameId)) {
                    AppConstants.gameId = gameId;
                    PreferenceUtils.putBoolean("need_auto_download", true);
                    startActivity(new Intent(this, SplashActivity.class));
                } else if (!TextUtils.isEmpty(pkgName)) {
                    AppConstants.gameId = pkgName;
                    PreferenceUtils.putBoolean("need_auto_download", true);
                    startActivity(new Intent(this, SplashActivity.class));
                }
            }

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to an existing instance is routed the same way, skipping the
        // connectivity check done in onCreate.
        handleIntent(intent);
    }
}
