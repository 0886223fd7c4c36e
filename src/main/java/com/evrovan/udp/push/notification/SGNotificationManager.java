package com.evrovan.udp.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evrovan.udp.push.R;
import com.evrovan.udp.push.SGPushMessageService;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a notification message (notification.SHOW) in the sg_push layouts. The notification's tag
 * is the package and its id the message key; a tap sends notification.CLICK to
 * SGPushMessageService.
 */
public class SGNotificationManager {

    private static final String CHANNEL_ID = "sg_push";

    private static SGNotificationManager instance;
    private Context context;
    private Intent intent;

    public static synchronized SGNotificationManager getInstance() {
        if (instance == null) {
            instance = new SGNotificationManager();
        }
        return instance;
    }

    public void init(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        this.intent = intent;
    }

    @SuppressWarnings("deprecation")
    public void show() {
        try {
            JSONObject data = new JSONObject(intent.getStringExtra("data"));
            if ("0".equals(data.optString("display"))) {
                return;
            }
            String packageName = context.getPackageName();
            String title = data.optString("title");
            String text = data.optString("text");
            int id;
            try {
                id = Integer.parseInt(intent.getStringExtra("message_key"));
            } catch (NumberFormatException e) {
                id = (int) (Math.random() * Integer.MAX_VALUE);
            }

            Intent click = new Intent("com.evrovan.pushservice.action.notification.CLICK");
            click.setClassName(context, SGPushMessageService.class.getName());
            click.putExtra("app_id", intent.getStringExtra("app_id"));
            click.putExtra("message_id", intent.getStringExtra("message_id"));
            click.putExtra("message_key", String.valueOf(id));
            click.putExtra("url", data.optString("url"));
            click.putExtra("payload", intent.getStringExtra("payload"));
            click.putExtra("title", title);
            click.putExtra("text", text);
            click.putExtra("icon_url", data.optString("icon_url"));
            PendingIntent contentIntent = PendingIntent.getService(context, id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int bigPic = resource(data.optString("bigPicId"), "drawable");
            RemoteViews views = new RemoteViews(packageName,
                    bigPic != 0 ? R.layout.sg_push_bigpic_notification : R.layout.sg_push_custom_notifition);
            int logo = resource(data.optString("logo"), "drawable");
            views.setImageViewResource(R.id.sg_push_big_icon, logo != 0 ? logo : R.drawable.sg_push_default_big_icon);
            views.setImageViewResource(R.id.sg_push_small_icon, R.drawable.sg_push_default_small_icon);
            views.setTextViewText(R.id.sg_push_title, title);
            views.setTextViewText(R.id.sg_push_content, text);
            views.setTextViewText(R.id.sg_push_time, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
            if (bigPic != 0) {
                views.setImageViewResource(R.id.sg_push_big_pic, bigPic);
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            String ticker = data.optString("tickerText");
            builder.setSmallIcon(R.drawable.sg_push_default_small_icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(TextUtils.isEmpty(ticker) ? title : ticker)
                    .setContent(views)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            int defaults = Notification.DEFAULT_LIGHTS;
            if (!"0".equals(data.optString("ring"))) {
                int sound = resource(data.optString("sound"), "raw");
                if (sound != 0) {
                    builder.setSound(Uri.parse("android.resource://" + packageName + "/" + sound));
                } else {
                    defaults |= Notification.DEFAULT_SOUND;
                }
            }
            if (!"0".equals(data.optString("vibrate"))) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
            Notification notification = builder.build();
            if ("0".equals(data.optString("clearable"))) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            manager.cancel(packageName, id);
            manager.notify(packageName, id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int resource(String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
