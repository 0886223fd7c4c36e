package com.belnenix.client.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnenix.client.pojo.MixPushMessage;

/**
 * The app's service for push messages: MixPushClient starts it with the message (extra "message")
 * and the action saying whether it arrived or was clicked.
 */
public abstract class MixPushIntentService extends Service {
    static final String ACTION_PASS_THROUGH = MixPushMessageReceiver.RECEIVE_THROUGH_MESSAGE;
    static final String ACTION_CLICKED = "com.belnenix.NOTIFICATION_MESSAGE_CLICKED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            MixPushMessage message = (MixPushMessage) intent.getSerializableExtra("message");
            if (message != null) {
                if (ACTION_PASS_THROUGH.equals(intent.getAction())) {
                    onReceivePassThroughMessage(message);
                } else if (ACTION_CLICKED.equals(intent.getAction())) {
                    onNotificationMessageClicked(message);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceivePassThroughMessage(MixPushMessage message);

    public abstract void onNotificationMessageClicked(MixPushMessage message);
}
