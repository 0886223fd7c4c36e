/*
 * Adapts the PushAgent SDK to IMixPushManager. registerPush initialises UMConfigure, registers the
 * device, and installs a message handler and a notification click handler on the shared PushAgent
 * instance. On successful registration, it enables push, keeps the device token in an instance
 * field and reports it to the listener passed in. Unlike the other managers here, the token is
 * held per instance, so getToken returns it only from the object that registered. activityCreate
 * forwards to PushAgent.onAppStart.
 */
package com.belnenix.client.umeng;

import android.content.Context;
import android.content.Intent;

import com.cjz.clog.CLog;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.belnenix.client.core.IMixMessageProvider;
import com.belnenix.client.core.IMixPushManager;
import com.belnenix.client.core.ITokenListener;

public class UmengPushManager implements IMixPushManager {
    public static final String NAME = "umeng";
    private static final String tag = "UmengPushManager";
    public static final String UMENG_SECRET = "YOUR_UMENG_SECRET";

    public static IMixMessageProvider sIMixMessageProvider;
    private String token;
    public boolean disable = true;


    @Override
    public void registerPush(final Context context, final ITokenListener listener) {
        disable = false;
        UMConfigure.init(context, 1, UMENG_SECRET);
        final PushAgent push = PushAgent.getInstance(context);
        push.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // enablePush reverses any earlier PushAgent disable; the disable field was already
                // cleared at the top of registerPush.
                enablePush(context);
                token = deviceToken;
                listener.tokenListener(NAME, deviceToken);
                CLog.e(tag, "deviceToken:" + deviceToken);
                //注册成功会返回device token
            }

            @Override
            public void onFailure(String s, String s1) {

                // Failure is only logged; the listener is not called and the token keeps its
                // previous value.
                CLog.e(tag, "s:" + s + "---s1:" + s1);
            }
        });


        push.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                CLog.e(tag, msg.display_type);
                CLog.e(tag, msg.custom);
                //调用super则会走通知展示流程，不调用super则不展示通知
                super.dealWithNotificationMessage(context, msg);
            }
        });
        push.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // msg.custom is parsed as an intent URI. Unlike the MiPush receiver, setFlags here
                // replaces every flag with NEW_TASK, which also drops any grant flags the URI
                // carried.
                String raw = msg.custom;
                CLog.e(tag, raw);
                try {
                    Intent intent = Intent.parseUri(raw, Intent.URI_INTENT_SCHEME);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Parse or launch errors are logged and the click is dropped.
                    CLog.a(tag, e);
                }
            }
        });

        push.setDisplayNotificationNumber(5);


    }

    private void enablePush(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        // Both callbacks are empty, so the result of enabling is neither logged nor reported.
        pushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    @Override
    public void activityCreate(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    @Override
    public boolean isDisable() {
        return disable;
    }

    @Override
    public void unRegisterPush(Context context) {
        disable = true;
        // The result of disabling is ignored, just as in enablePush.
        PushAgent.getInstance(context).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    @Override
    public String getToken(Context context) {

        // Null until the register callback succeeds on this instance.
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

}
