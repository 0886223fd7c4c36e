/*
 * Handles MiPush broadcast callbacks. Pass-through payloads are converted to MixPushMessage and
 * forwarded to MiPushManager's static provider. A clicked notification's content is parsed as an
 * intent URI and launched. A successful register result passes the registration ID to
 * MiPushManager's static listener. Command results only update this receiver's own fields.
 */
package com.belnenix.client.mipush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cjz.clog.CLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.belnenix.client.pojo.MixPushMessage;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushMessageReceiver";
    private String mRegId;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        CLog.e(TAG, "content:" + message.getContent());
        // Without a provider, the message is dropped before any conversion.
        if (MiPushManager.sIMixMessageProvider == null) {
            return;
        }
        MixPushMessage mixPushMessage = MixPushMessage.convert(message.getContent(), MiPushManager.NAME);

        MiPushManager.sIMixMessageProvider.onReceivePassThroughMessage(context, mixPushMessage);


    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        CLog.e(TAG, "content:" + message.getContent());
        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // The content must be an intent: URI string. The selector is cleared, and the four URI
            // grant flags are masked out, so the launched intent carries no URI read, write,
            // persistable or prefix grants from the payload.
            Intent intent = Intent.parseUri(content, Intent.URI_INTENT_SCHEME);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // NEW_TASK is needed because a receiver's Context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any parse or launch error is logged and the click is dropped.
            CLog.a(TAG, e);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        CLog.e(TAG, "content:" + message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        CLog.e(TAG, "command:" + command);
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short, and missing positions become null. For example,
        // a one-element list sets cmdArg1 and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0)
                : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1)
                : null);
        if ("register".equals(command)) {
            // Only a result code of 0 updates a field; any other code leaves the stored value
            // unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // This is the only command that uses both arguments, storing them as start and end
            // times.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }


    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0)
                : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Relies on MiPushManager.registerPush having stored the static listener before
                // this callback arrives.
                MiPushManager.listener.tokenListener(MiPushManager.NAME, mRegId);
                CLog.e(TAG, "mRegId:" + mRegId);
            } else {
                CLog.e(TAG, "register_fail:" + message.getReason());
            }
        } else {
            CLog.e(TAG, "register_fail:" + message.getReason());
        }
    }


}
