/*
 * A started service that receives push-service events as intent actions and sends each one on. A
 * pass-through payload becomes a MixPushMessage and goes to the provider registered on
 * SogoPushManager. A bind result stores the client id as the token and reports it to the listener.
 * A click payload's content is parsed as an intent URI, restricted, and launched as a new task.
 * The other actions are accepted and ignored, and every path returns START_STICKY.
 */
package com.evrovan.yhgamebox.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cjz.clog.CLog;
import com.google.gson.Gson;
import com.belnenix.client.pojo.MixPushMessage;
import com.belnenix.client.sogopush.NotifyData;
import com.belnenix.client.sogopush.SogoPushManager;

public class PushReceiveService extends Service {

    private static final String LOG_TAG = "PushReceiveService";

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.d(LOG_TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {


        // After a START_STICKY restart the system can deliver a null intent, which falls through
        // to the sticky return.
        if (intent != null) {
            String action = intent.getAction();
            CLog.e(LOG_TAG, "action" + action);

            if (TextUtils.isEmpty(action)) {
                return START_STICKY;
            }

            if (action.equals("com.evrovan.pushservice.action.message.RECEIVE")) {

                // 接收透传消息
                String payload = intent.getStringExtra("payload");
                String msg = intent.getStringExtra("msg");
                CLog.e(LOG_TAG, "payload=" + payload);
                if (!TextUtils.isEmpty(payload)) {
                    MixPushMessage message = MixPushMessage.convert(payload, "sogo");
                    // If no provider is registered, the converted message is dropped.
                    if (SogoPushManager.sIMixMessageProvider != null) {
                        SogoPushManager.sIMixMessageProvider.onReceivePassThroughMessage(this, message);
                    }
                }

            } else if (action.equals("com.evrovan.pushservice.action.bind.RECEIVE")) {

                // 设备绑定成功
                String cliendId = intent.getStringExtra("clientid");
                if (!TextUtils.isEmpty(cliendId)) {
                    // The token is stored before the listener is called, so code that reads
                    // SogoPushManager.token from the callback sees the new id.
                    SogoPushManager.token = cliendId;
                    SogoPushManager.listener.tokenListener("sogo", cliendId);
                    CLog.g("cliendId:" + cliendId);
                }

            } else if (action.equals("com.evrovan.pushservice.action.notification.SHOW_ACK")) {

                // 通知展示回执，不做处理
            } else if (action.equals("com.evrovan.pushservice.action.message.CLICK")) {

                // 点击消息回调
                String payload = intent.getStringExtra("payload");
                CLog.e(LOG_TAG, payload);
                if (!TextUtils.isEmpty(payload)) {
                    try {
                        // If Gson returns null, the getContent call throws. That is caught below,
                        // together with URI parse errors.
                        String content = new Gson().fromJson(payload, NotifyData.class).getContent();
                        Intent intent1 = Intent.parseUri(content, Intent.URI_INTENT_SCHEME);
                        restrictParsedIntent(intent1);
                        // A Service has no task of its own, so Android needs
                        // FLAG_ACTIVITY_NEW_TASK to start an activity from here.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } catch (Exception e) {
                        // A failed click is logged and nothing is launched.
                        CLog.a(LOG_TAG, e);
                    }
                }

            } else if (action.equals("com.evrovan.pushservice.action.pushstate.unconn")) {

                // 推送状态断开
            } else if (action.equals("com.evrovan.pushservice.action.pushstate.conn")) {

                // 推送状态连接
            }
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through startService
        // intents.
        return null;
    }

    /**
     * Clears the selector and clip data and removes the four URI-grant flags. The parsed component
     * and package are left as they are.
     */
    private static void restrictParsedIntent(Intent intent) {
        intent.setSelector(null);
        intent.setClipData(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }
}
