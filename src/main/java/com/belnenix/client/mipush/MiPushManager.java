/*
 * Adapts MiPushClient to IMixPushManager. registerPush stores the static listener and registers
 * with the app ID and key. The registration ID comes back later to
 * MiPushMessageReceiver.onReceiveRegisterResult, which reports it through that listener. getToken
 * asks MiPushClient for the ID each time instead of caching it. The receiver reads the static
 * message provider when pass-through messages arrive.
 */
package com.belnenix.client.mipush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.belnenix.client.core.IMixMessageProvider;
import com.belnenix.client.core.IMixPushManager;
import com.belnenix.client.core.ITokenListener;

public class MiPushManager implements IMixPushManager {
    public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static final String NAME = "xiaomi";


    public static IMixMessageProvider sIMixMessageProvider;

    public static ITokenListener listener;
    /**
     * True until registerPush runs, and set back to true by unRegisterPush.
     */
    public boolean disable = true;

    @Override
    public void registerPush(Context context, ITokenListener listener) {
        this.listener = listener;
        disable = false;
        MiPushClient.registerPush(context.getApplicationContext(), MIPUSH_APP_ID, MIPUSH_APP_KEY);
    }

    @Override
    public void unRegisterPush(Context context) {
        disable = true;
        MiPushClient.unregisterPush(context.getApplicationContext());
    }

    @Override
    public void activityCreate(Context context) {


    }

    @Override
    public String getToken(Context context) {

        return MiPushClient.getRegId(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setMessageProvider(IMixMessageProvider messageProvider) {
        sIMixMessageProvider = messageProvider;
    }

    @Override
    public boolean isDisable() {
        return disable;
    }
}
