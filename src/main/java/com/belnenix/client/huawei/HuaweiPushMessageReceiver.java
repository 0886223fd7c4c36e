/*
 * Receives HMS push callbacks and routes them into the static state of HuaweiPushManager. Tokens
 * go to its token field and listener. Pass-through payloads are decoded as UTF-8, converted to
 * MixPushMessage and handed to its message provider.
 */
package com.belnenix.client.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cjz.clog.CLog;
import com.huawei.hms.support.api.push.PushReceiver;
import com.belnenix.client.pojo.MixPushMessage;

public class HuaweiPushMessageReceiver extends PushReceiver {

    private static final String tag = "HuaweiPushMessageReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        CLog.e(tag, "onToken:" + token);
        // Null or empty tokens are dropped. Non-empty ones rely on HuaweiPushManager.registerPush
        // having already set the static listener.
        if (!TextUtils.isEmpty(token)) {
            HuaweiPushManager.token = token;
            HuaweiPushManager.listener.tokenListener(HuaweiPushManager.NAME, token);
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Any decoding, conversion or provider error is printed and swallowed; the method returns
        // false in every case.
        try {
            String content = new String(msg, "UTF-8");
            CLog.e(tag, "onPushMsg:" + content);

            MixPushMessage mixPushMessage = MixPushMessage.convert(content, HuaweiPushManager.NAME);

            if (HuaweiPushManager.sIMixMessageProvider != null) {
                HuaweiPushManager.sIMixMessageProvider.onReceivePassThroughMessage(context, mixPushMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        CLog.e(tag, "onPushState:" + pushState);
    }
}
