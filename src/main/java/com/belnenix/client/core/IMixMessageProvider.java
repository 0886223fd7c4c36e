package com.belnenix.client.core;

import android.content.Context;

import com.belnenix.client.pojo.MixPushMessage;

/**
 * Where the vendor receivers hand their messages.
 */
public interface IMixMessageProvider {
    void onReceivePassThroughMessage(Context context, MixPushMessage message);

    void onNotificationMessageClicked(Context context, MixPushMessage message);
}
