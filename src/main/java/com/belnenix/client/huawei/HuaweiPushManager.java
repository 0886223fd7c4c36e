/*
 * Adapts the HMSAgent push SDK to IMixPushManager. registerPush stores the listener, initialises
 * HMSAgent with an Application context and connects. Once connected, it requests a token. The
 * token value is not returned here; it arrives later in HuaweiPushMessageReceiver.onToken, which
 * writes the static token field and calls the static listener. That receiver also reads the static
 * message provider, so pass-through messages are forwarded only once setMessageProvider has run.
 * unRegisterPush only flips the disable flag and makes no SDK call.
 */
package com.belnenix.client.huawei;

import android.app.Application;
import android.content.Context;

import com.cjz.clog.CLog;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.belnenix.client.core.IMixMessageProvider;
import com.belnenix.client.core.IMixPushManager;
import com.belnenix.client.core.ITokenListener;

public class HuaweiPushManager implements IMixPushManager {
    public static final String NAME = "huawei";

    private static final String tag = "HuaweiPushManager";
    /**
     * Written only by HuaweiPushMessageReceiver.onToken, so it stays null until a non-empty token
     * is delivered.
     */
    public static String token = null;

    public static IMixMessageProvider sIMixMessageProvider;

    public static ITokenListener listener;
    public boolean disable = true;


    @Override
    public void registerPush(final Context context, ITokenListener listener) {
        this.listener = listener;
        Context app = context;
        // HMSAgent.init needs an Application, so any other Context, such as an Activity, is
        // replaced by its application context before the cast below.
        if (context instanceof Application == false) {
            app = context.getApplicationContext();
        }
        disable = false;
        HMSAgent.init((Application) app);
        HMSAgent.connect(null, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                CLog.e(tag, "rst:" + rst);
                // The connect result code is only logged; the token request is sent whatever its
                // value.
                getTokenFromServer();
            }
        });


    }

    private void getTokenFromServer() {

        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rst) {
                CLog.e(tag, "rst:" + rst);
            }
        });
    }

    @Override
    public String getToken(Context context) {
        return token;
    }

    @Override
    public void unRegisterPush(Context context) {
        disable = true;
    }

    @Override
    public void activityCreate(Context context) {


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
