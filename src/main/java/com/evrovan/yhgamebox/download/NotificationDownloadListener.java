/*
 * Turns download callbacks for one task into a custom notification whose notify id is the task id,
 * so each update replaces the previous one. Every callback except warn builds the notification
 * through showNotification with a status message and percentage. On completion the notification
 * opens the downloaded APK with a view intent. In every other state, clicking its root view sends
 * a broadcast carrying the extras that NotificationClickReceiver reads.
 */
package com.evrovan.yhgamebox.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;

import java.io.File;

public class NotificationDownloadListener extends DownloadTaskListener {

    /**
     * Extra key for the task id in the click broadcast. NotificationClickReceiver reads it back
     * with -1 as its default.
     */
    public final static String EXTRA_DOWNLOAD_ID = "download_id";
    public final static String EXTRA_DOWNLOAD_NAME = "download_name";
    /**
     * Action set on the click broadcast intent built in showNotification.
     */
    public final static String ACTION_CLICK = "gouzai.action.nofitication.click";
    private static final String TAG = "NotificationModeListener";
    private final Context context;
    private final String title;
    private final String gameName;

    public NotificationDownloadListener(Context context, String gameName, int taskId) {
        super(taskId);
        this.context = context;
        // title becomes the ticker text. The visible title line is built separately from gameName.
        this.title = gameName + "正在下载";
        this.gameName = gameName;
    }

    @Override
    protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int downloadSize, int totalSize) {
        showNotification(gameName, title, "等待中", 0, null, taskId);
    }

    @Override
    protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int downloadSize, int totalSize) {
        showNotification(gameName, title, "开始下载", 0, null, taskId);
    }

    @Override
    protected void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) throws Throwable {
        // The notification is shown at 100, so no percentage is appended while the file is
        // checked.
        showNotification(gameName, title, "校验中,请稍候...", 100, null, taskId);
    }

    @Override
    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int downloadSize, int totalSize) {
        // Percentage of bytes so far, for example 5 of 20 gives 25. The float division means a
        // zero total does not throw.
        int rate = (int) ((float) downloadSize / totalSize * 100);
        showNotification(gameName, title, "正在下载", rate, null, taskId);
    }

    /**
     * Warnings leave the notification unchanged.
     */
    @Override
    protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

    }

    @Override
    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
        // Passing the target path makes the notification open the installer instead of sending the
        // click broadcast.
        showNotification(gameName, title, "下载完成,点击安装", 100, task.getTargetFilePath(), taskId);
    }

    @Override
    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable throwable) {
        String ex = "下载失败,请检查网络重试";
        if (throwable != null && throwable instanceof FileDownloadOutOfSpaceException) {
            ex = "文件过大，导致存储空间不足，请清理后重试";
        }
        // 100 is passed so the failure text appears without a percentage. An out-of-space failure
        // gets its own message about clearing storage.
        showNotification(gameName, title, ex, 100, null, taskId);
    }

    @Override
    protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int downloadSize, int totalSize) {
        int rate = (int) ((float) downloadSize / totalSize * 100);
        showNotification(gameName, title, "已暂停", rate, null, taskId);
    }


    private void showNotification(String name, String title, String mes, int progress, String path, int pTaskId) {
        RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.layout_notify_download);
        contentView.setImageViewResource(R.id.custom_progress_icon, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.tv_custom_progress_title, "狗仔游戏正在下载 \"" + name + "\"");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());

        builder.setContent(contentView)
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);

        // A percentage is appended only below 100. At 42 the message is followed by "42%", and at
        // 100 the message stands alone.
        contentView.setTextViewText(R.id.tv_custom_progress_status, mes + (progress < 100 ? progress + "%" : ""));
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            // With request code 0 and no flags, this PendingIntent is the whole notification's
            // content intent and carries the APK's file URI.
            builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0));
        } else {
            Intent intent = new Intent(NotificationDownloadListener.ACTION_CLICK);
            intent.putExtra(NotificationDownloadListener.EXTRA_DOWNLOAD_ID, pTaskId);
            intent.putExtra(NotificationDownloadListener.EXTRA_DOWNLOAD_NAME, name);
            // The task id is the request code and FLAG_UPDATE_CURRENT is set. Each task therefore
            // has its own broadcast PendingIntent, and its extras are replaced on every update. It
            // is attached to the root view rather than set as the content intent.
            contentView.setOnClickPendingIntent(R.id.root, PendingIntent.getBroadcast(GameBoxApp.getInstance(), pTaskId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Notification notification = builder.build();
        // The custom view is assigned directly to the built notification, as well as through
        // setContent.
        notification.contentView = contentView;
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the task id as notification id means each task has one notification, replaced on
        // every callback.
        manager.notify(pTaskId, notification);
    }

}
