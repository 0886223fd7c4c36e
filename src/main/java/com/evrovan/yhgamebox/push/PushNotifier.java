/*
 * Posts push messages as system notifications. The constructor gets the NotificationManager from
 * the given context. showNotification builds an auto-cancelling notification with sound and
 * vibration at the highest priority, fills in fixed fallback strings when the title or text is
 * empty, and attaches the given PendingIntent as the tap action.
 */
package com.evrovan.yhgamebox.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evrovan.yhgamebox.R;

/**
 * 自定义通知栏
 */
public class PushNotifier {

    private static final String LOG_TAG = "PushNotification";
    Context context;
    NotificationManager notificationManager;
    Notification notification;

    public PushNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.ic_launcher;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification(String title, String content, PendingIntent pendingIntent) {
        try {
            // Empty or null titles and texts are replaced, so a notification is never posted
            // blank.
            if (TextUtils.isEmpty(title)) {
                title = "狗仔游戏";
            }
            if (TextUtils.isEmpty(content)) {
                content = "快来玩狗仔游戏吧";
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            // The timestamp is set to the time of posting, so the notification sorts as the
            // newest.
            notification.when = System.currentTimeMillis();
            // Priority is set only on API 16 and above. Older versions keep the default priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;// 设置最高优先级
            }
            notification.contentIntent = pendingIntent;
            // The notification id is the hash of the text. Two messages with the same text,
            // including two that both fall back to the default, replace each other, while messages
            // with different text are shown side by side.
            notificationManager.notify(content.hashCode(), notification);
        } catch (Exception e) {

        }
    }
}
