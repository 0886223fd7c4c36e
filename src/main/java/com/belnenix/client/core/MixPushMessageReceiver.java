package com.belnenix.client.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnenix.client.pojo.MixPushMessage;

/**
 * Receives the app's "com.belnenix.RECEIVE_THROUGH_MESSAGE" broadcast (extra "message").
 */
public abstract class MixPushMessageReceiver extends BroadcastReceiver {
    public static final String RECEIVE_THROUGH_MESSAGE = "com.belnenix.RECEIVE_THROUGH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        MixPushMessage message = (MixPushMessage) intent.getSerializableExtra("message");
        if (message != null && RECEIVE_THROUGH_MESSAGE.equals(intent.getAction())) {
            onReceivePassThroughMessage(context, message);
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MixPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MixPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MixPushMessage message);
}
