/*
 * Handles clicks on a download row's action button, where the button text tells the current state
 * and picks the action: pause, start or resume, install, open, or an error toast. Each click on a
 * view tagged with a DownloadViewHolder first uploads game history and records stat events for the
 * holder's category. A download started on mobile data first shows a confirmation dialog.
 * startDownload looks up the stored TaskModel and saves it, then builds a FileDownloader task that
 * reports to DownloadListenerPublisher. It then registers the task in TasksManager, binds the row
 * to it, starts it and clears the row's notification.
 */
package com.evrovan.yhgamebox.download;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameHistoryUploader;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.JsBridgeUtils;

import java.io.File;

public class TaskActionClickListener implements View.OnClickListener {

    private static final String TAG = "TaskActionClickListener";

    /**
     * One shared instance with no fields of its own, so the same listener can be set on every
     * row's button.
     */
    private static TaskActionClickListener INSTANCE = new TaskActionClickListener();

    public static TaskActionClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored. Any other tag is cast to DownloadViewHolder, and the
        // view itself is cast to TextView, so this listener must only be set on text-bearing
        // buttons tagged with their holder.
        if (v.getTag() == null) {
            return;
        }

        DownloadViewHolder holder = (DownloadViewHolder) v.getTag();

        final CharSequence text = ((TextView) v).getText();

        GameHistoryUploader.upload(v.getContext(), holder.gameName);

        // Only these four categories get a category-specific event, while trackGameDownload below
        // records every click with the raw category. A null label is sent as an empty string.
        if ("home".equals(holder.category)) {
            StatTracker.getInstance().trackHomeDownload(holder.versionName, text == null ? "" : text.toString());
        } else if ("activity".equals(holder.category)) {
            StatTracker.getInstance().trackActivityDownload(holder.versionName, text == null ? "" : text.toString());
        } else if ("install_game".equals(holder.category)) {
            StatTracker.getInstance().trackInstallGameDownload(holder.versionName, text == null ? "" : text.toString());
        } else if ("game_detail".equals(holder.category)) {
            StatTracker.getInstance().trackDetailGameDownload(holder.versionName, text == null ? "" : text.toString());
        }
        StatTracker.getInstance().trackGameDownload(holder.category, holder.versionName, text == null ? "" : text.toString());

        // "暂停" (pause) or "等待中" (waiting) is shown while a download is running or queued, so
        // clicking it pauses the task with the row's downloadId.
        if ("暂停".equals(text) || "等待中".equals(text)) {
            FileDownloader.getImpl().pause(holder.downloadId);
        } else if ("下载".equals(text) || "继续".equals(text) || "重试".equals(text)) {
            // On mobile data the dialog decides, and confirming starts the download with
            // setWifiRequired(false). On any other network the call below passes true.
            if (NetStatusReceiver.isMobile()) {
                showMobileNetTipDialog(v.getContext(), holder);
                return;
            }
            startDownload(holder, true);
        } else if ("安装".equals(text)) { //install
            try {
                // TaskModel.getGameName holds the local save path produced by
                // TasksManager.generateFilePath, so this File is the downloaded package.
                TaskModel task = TasksManager.getInstance().findTaskById(holder.downloadId);
                File file = task == null ? null : new File(task.getGameName());
                if (file == null || !file.exists()) {
                    Toast.makeText(GameBoxApp.getInstance(), "安装包已被删除,再次点击将为您重新下载", Toast.LENGTH_SHORT).show();
                    // If the package file is gone, the row is reset with state -1, the same state
                    // ViewHolderModeListener.error passes. The toast tells the user that clicking
                    // again downloads it anew.
                    holder.updateState(-1, 0, 0);

                } else {
                    if (null != task) {
                        FileUtils.installApk(GameBoxApp.getInstance(), file);
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        } else if ("打开".equals(text)) {
            try {
                // The play event is recorded before the launch. Failures in either step are only
                // printed, and no message is shown.
                StatTracker.getInstance().trackPlayInstallGame(holder.versionName, holder.category);
                JsBridgeUtils.launchApp(v.getContext(), holder.packageName);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        } else {
            // Any other label, including a null one, only shows the "异常操作" toast.
            Toast.makeText(GameBoxApp.getInstance(), "异常操作", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks before downloading on mobile data. OK starts the download without requiring Wi-Fi and
     * closes the dialog, and Cancel only closes it. The message uses versionName, or "该游戏" when
     * that is empty.
     */
    private static void showMobileNetTipDialog(Context context, final DownloadViewHolder holder) {
        View dialogView = View.inflate(context, R.layout.mobile_net_tip_dialog, null);
        final Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
        final Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        TextView text = (TextView) dialogView.findViewById(R.id.tv_msg);
        text.setText("您当前网络是4g，" + (!TextUtils.isEmpty(holder.versionName) ? holder.versionName : "该游戏") + "的大小为" + holder.iconPath + "，是否继续下载？");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(holder, false);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing when TasksManager's in-memory list has no TaskModel with this id. The model's
     * filePath holds the download URL and its gameName holds the save path, which is why create()
     * takes the first and setPath the second.
     */
    private static void startDownload(DownloadViewHolder holder, boolean wifiAuto) {
        TaskModel tempTask = TasksManager.getInstance().findTaskById(holder.downloadId);
        if (null != tempTask) {
            // saveTask writes nothing and shows a toast when the URL, package name or game id is
            // empty, but the download below still starts.
            TasksManager.getInstance().saveTask(tempTask);
            // setCallbackProgressTimes(100) caps how many progress callbacks the listener receives
            // over the whole download.
            BaseDownloadTask download = FileDownloader.getImpl().create(tempTask.getFilePath()).setWifiRequired(wifiAuto)
                    .setPath(tempTask.getGameName()).setCallbackProgressTimes(100)
                    .setListener(DownloadListenerPublisher.getInstance());

            // putTask must come before bindViewHolder, because bindViewHolder looks the task up in
            // the map and does nothing if it is missing.
            TasksManager.getInstance().putTask(download);
            TasksManager.getInstance().bindViewHolder(holder.downloadId, holder);
            download.start();
            NotificationManager manager = (NotificationManager) GameBoxApp
                    .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // The download id is also used as the notification id, so any notification shown
            // earlier for this task is removed.
            manager.cancel(holder.downloadId);
        }

    }
}
