/*
 * Adapts PushApi to IMixPushManager. registerPush starts the push service on a fixed channel,
 * reports activity and enables push. It then reads the token synchronously into the static token
 * field, which getToken later returns as stored. The listener passed in is stored but not called
 * here. An exception during registration is only logged and leaves any state already set; for
 * example, disable may already be false.
 */
package com.belnenix.client.sogopush;

import android.content.Context;

import com.cjz.clog.CLog;
import com.evrovan.udp.push.PushApi;
import com.belnenix.client.core.IMixMessageProvider;
import com.belnenix.client.core.IMixPushManager;
import com.belnenix.client.core.ITokenListener;

public class SogoPushManager implements IMixPushManager {
    public static final String NAME = "sogo";
    private static final String tag = "SogoPushManager";

    public static String token = null;
    public static IMixMessageProvider sIMixMessageProvider;
    public static ITokenListener listener;
    public boolean disable = true;


    @Override
    public void registerPush(Context context, ITokenListener listener) {
        try {

            this.listener = listener;
            disable = false;

            PushApi.startPushWithChannel(context, "1000");
            PushApi.reportActivity(context);

            PushApi.setPushEnabled(context, true);


            token = PushApi.getToken(context);
            CLog.e("push","token="+token);

        } catch (Exception e) {
            CLog.e(tag, e.toString());
        }
    }

    @Override
    public void unRegisterPush(Context context) {
        disable = true;
        // Unlike registration, this call has no try block, so an exception from PushApi reaches
        // the caller.
        PushApi.setPushEnabled(context, false);
    }

    @Override
    public void activityCreate(Context context) {

    }

    @Override
    public String getToken(Context context) {


        return token;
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
