package com.belnenix.client.core;

import android.content.Context;

/**
 * One push vendor.
 */
public interface IMixPushManager {
    void registerPush(Context context, ITokenListener listener);

    void unRegisterPush(Context context);

    void activityCreate(Context context);

    String getToken(Context context);

    String getName();

    void setMessageProvider(IMixMessageProvider messageProvider);

    boolean isDisable();
}
