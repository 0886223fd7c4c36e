/*
 * Debug screen for the push client library. It shows the active push platform, registers for push
 * on demand, lists per-platform tokens and logs incoming push callbacks into a text view. onCreate
 * binds the views and button listeners, then registers pushReceiver for the pass-through action;
 * onDestroy unregisters it, so the two must stay paired. onClick dispatches by view id to
 * registration, building a sample push action, or the token listing.
 */
package com.evrovan.yhgamebox.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.belnenix.client.core.MixPushClient;
import com.belnenix.client.core.MixPushMessageReceiver;
import com.belnenix.client.pojo.MixPushMessage;
import com.belnenix.client.pojo.PushAction;

import java.util.HashMap;
import java.util.Map;

public class PushTestActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PushTestActivity";

    TextView statusText;
    TextView tokenText;
    TextView usePushText;

    /**
     * Each callback appends two lines to statusText, the delivering platform and then the content,
     * by reading the current text and setting it back. statusText must be bound before any message
     * arrives.
     */
    private BroadcastReceiver pushReceiver = new MixPushMessageReceiver() {
        @Override
        public void onReceivePassThroughMessage(Context context, MixPushMessage message) {
            message.getContent().toString();
            statusText.setText(statusText.getText().toString() + "\n" + "收到透传消息" + ":" + message.getPlatform());
            statusText.setText(statusText.getText().toString() + "\n" + "收到透传消息" + ":" + message.getContent());
        }

        @Override
        public void onNotificationMessageClicked(Context context, MixPushMessage message) {
            statusText.setText(statusText.getText().toString() + "\n" + "通知栏消息点击" + ":" + message.getPlatform());
            statusText.setText(statusText.getText().toString() + "\n" + "通知栏消息点击" + ":" + message.getContent());
        }

        @Override
        public void onNotificationMessageArrived(Context context, MixPushMessage message) {
            statusText.setText(statusText.getText().toString() + "\n" + "通知栏消息到达" + ":" + message.getPlatform());
            statusText.setText(statusText.getText().toString() + "\n" + "通知栏消息到达" + ":" + message.getContent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pust_test);
        statusText = (TextView) findViewById(R.id.text);
        usePushText = (TextView) findViewById(R.id.text_use_push);
        tokenText = (TextView) findViewById(R.id.tv_token);

        showCurrentPushPlatform();

        findViewById(R.id.btn_switch_mipush).setOnClickListener(this);
        findViewById(R.id.btn_switch_huawei).setOnClickListener(this);
        findViewById(R.id.btn_switch_umeng).setOnClickListener(this);
        findViewById(R.id.btn_switch_sogo).setOnClickListener(this);
        findViewById(R.id.get_token).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // Registered only after the views are found, so callbacks never see a null statusText. The
        // matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belnenix.RECEIVE_THROUGH_MESSAGE");
        registerReceiver(pushReceiver, filter);

    }

    private void showCurrentPushPlatform() {
        usePushText.setText("当前推送平台：" + MixPushClient.getUsePushName());
        // Clears any tokens shown earlier so they are not taken for the current platform's.
        tokenText.setText(null);
    }

    @Override
    public void onClick(View v) {
        // Only start, close and get-token have actions. The four switch buttons also reach this
        // method and fall to default.
        switch (v.getId()) {
            case R.id.btn_start:
                // Uses the application context and app instance, so the registration does not hold
                // a reference to this activity.
                MixPushClient.registerPush(getApplicationContext(), GameBoxApp.getInstance());
                break;
            case R.id.btn_close:
                sendTestPush();
                break;
            case R.id.get_token:
                showPlatformTokens();
                break;
            default:
                break;
        }
    }

    // 仅构造测试用的推送动作，并不发送
    private void sendTestPush(){
        PushAction pushAction = new PushAction();
        pushAction.setType("0");
        pushAction.setGameId("987654321");
        pushAction.setTitle("狗仔游戏");
        pushAction.setSubTitle("这里有好玩的");
        pushAction.setIconImg("https://www.hao123.com/");
        pushAction.setIntentString("intent:#Intent;component=com.evrovan.yhgamebox/.ui.activity.EntranceActivity;S.pushaction=%7B%22code%22%3A%2210000%22%7D;end");
    }

    private void showPlatformTokens(){
        // Only platforms with a non-empty token are listed, one key:value per line. An empty map
        // leaves the view blank.
        HashMap<String, String> tk0 = MixPushClient.platformsToken(this);

        StringBuilder resultSb = new StringBuilder();
        for (Map.Entry<String, String> tke:tk0.entrySet()) {
            if (!TextUtils.isEmpty(tke.getValue())){
                resultSb.append(tke.getKey() + ":" + tke.getValue() + "\n");
            }
        }
        tokenText.setText(resultSb.toString());
    }

    public void switchPushPlatform(Context context,  String name) {
        // Unregisters first and then registers by name, so the old registration is dropped before
        // the new one starts.
        MixPushClient.unRegisterPush(context);
        MixPushClient.registerPushByName(context, name,GameBoxApp.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate. Without it, the registered receiver
        // would leak this activity.
        unregisterReceiver(pushReceiver);
        super.onDestroy();
    }
}
