/*
 * Handles pass-through messages from the mix-push client. Each message with content is first
 * rebroadcast as a whole. It is then shown as a notification whose tap opens either MainActivity
 * or the activity described by the message's intent URI, with that intent kept inside this app.
 * Finally the message is stored through DbManager. Notification clicks reported by the client are
 * not handled here.
 */
package com.evrovan.yhgamebox.push;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.pojo.PushMsg;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
import com.belnenix.client.core.MixPushIntentService;
import com.belnenix.client.pojo.MixPushMessage;
import com.belnenix.client.pojo.PushAction;

/**
 * 集成解释:透传消息，需要继承自MixPushIntentService透传消息会通过onReceivePassThroughMessage方法收到。
 * 透传消息点击事件会通过onNotificationMessageClicked方法收到
 */
public class PushIntentService extends MixPushIntentService {
    private static final String LOG_TAG = "PushIntentService";

    @Override
    public void onReceivePassThroughMessage(MixPushMessage message) {
        PushAction pushAction = message.getContent();
        // A message with no content is dropped before anything is broadcast, shown or stored.
        if (pushAction == null) {
            return;
        }
        // The broadcast goes out before the notification is built, so receivers still get the
        // message when a later step fails.
        Intent intent1 = new Intent("com.belnenix.RECEIVE_THROUGH_MESSAGE");
        intent1.putExtra("message", message);
        sendBroadcast(intent1);


        try {
            PushNotifier pushNotifier = new PushNotifier(GameBoxApp.getInstance());
            Intent intent;
            if (TextUtils.isEmpty(pushAction.getIntentString())) {
                intent = new Intent(GameBoxApp.getInstance(), MainActivity.class);
            } else {
                // parseUri can throw URISyntaxException. It is caught at the end of the method, so
                // a bad URI means no notification and no database record.
                intent = Intent.parseUri(pushAction.getIntentString(),
                        Intent.URI_INTENT_SCHEME);
                // Clearing the selector and clip data stops them from changing how the intent
                // resolves or from carrying extra URI access.
                intent.setSelector(null);
                intent.setClipData(null);
                // A component of another package is dropped: the intent resolves only in this app.
                if (intent.getComponent() != null
                        && !getPackageName().equals(intent.getComponent().getPackageName())) {
                    intent.setComponent(null);
                }
                // Setting the package means even an intent with no component can only match
                // activities of this app.
                intent.setPackage(getPackageName());
                // The four URI-grant flags are removed, so launching the intent gives no one read
                // or write access to content URIs.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }
            // These extras are put after parsing, so they replace any extras of the same name that
            // the URI carried.
            intent.putExtra("gameId", pushAction.getGameId());
            intent.putExtra("type", pushAction.getType());
            // PendingIntent matching ignores extras, so the request code comes from the whole
            // intent with its extras: each message keeps its own page in its notification.
            PendingIntent s = PendingIntent.getActivity(
                    GameBoxApp.getInstance(), intent.toUri(0).hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            pushNotifier.showNotification(pushAction.getTitle(),
                    pushAction.getSubTitle(), s);
            PushMsg pushMsg = new PushMsg();
            // The id is read back from the built intent. It is present only when the parsed URI
            // carried that extra, and for the default MainActivity intent it is null.
            pushMsg.setMsgId(intent.getStringExtra(AppConstants.INTENT_KEY_PUSH_MESSAGE_ID));
            pushMsg.setTitle(pushAction.getTitle());
            pushMsg.setContent(pushAction.getSubTitle());
            pushMsg.setImgUrl(pushAction.getIconImg());
            pushMsg.setGameId(pushAction.getGameId());
            pushMsg.setInOperation(0);
            pushMsg.setInToUrl("game");
            DbManager.getInstance().insertPushMsg(pushMsg, GameBoxApp.getInstance());
        } catch (Exception e) {
            // Any failure in building, notifying or storing is only logged, and the message is not
            // retried.
            Log.e(LOG_TAG, "Failed to handle pass-through message", e);
        }
    }

    @Override
    public void onNotificationMessageClicked(MixPushMessage message) {
    }

    private void logMessage(String message) {
    }

}
