/*
 * Handles the broadcast sent when a download notification is clicked, using the task id and name
 * stored in the intent. If the task is pending, started, connected or in progress, a notification
 * listener is registered and the download is paused. If it is paused, or neither its file nor its
 * temp file exists, or its status is none of those handled, the download is started again and a
 * refresh event is posted. For an installed status, the APK is installed or a toast reports that
 * it was deleted.
 */
package com.evrovan.yhgamebox.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.JsBridgeUtils;

import java.io.File;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra(NotificationDownloadListener.EXTRA_DOWNLOAD_ID)) {
            // Intents without a usable id stop here, and so do ids that TasksManager does not
            // know.
            int id = intent.getIntExtra(NotificationDownloadListener.EXTRA_DOWNLOAD_ID, -1);
            if (id != -1) {
                TaskModel taskModel = TasksManager.getInstance().findTaskById(id);
                if (taskModel != null) {
                    String gameName = intent.getStringExtra(NotificationDownloadListener.EXTRA_DOWNLOAD_NAME);
                    int status = TasksManager.getInstance().queryStatus((int) taskModel.getId(), taskModel.getGameName());

                    // pending, started, connected, progress
                    if (status == 1
                            || status == 6
                            || status == 2
                            || status == 3) {
                        // The listener is registered before pausing, so the paused callback
                        // relayed by DownloadListenerPublisher updates the notification to its
                        // paused text. The listener stays active, so it keeps receiving later
                        // callbacks for this task.
                        DownloadListenerPublisher.getInstance().addListener(new NotificationDownloadListener(context, gameName,id));
                        FileDownloader.getImpl().pause(id);
                    } else {
                        File apk = new File(taskModel.getGameName());
                        File temp = new File(com.liulishuo.filedownloader.util.FileDownloadUtils.getTempPath(taskModel.getGameName()));
                        // With no finished file and no partial temp file, the download restarts
                        // from scratch whatever its status, and the page is told to refresh.
                        if (!apk.exists() && !temp.exists()) {
                            JsBridgeUtils.startDownload(taskModel, context, gameName);
                            RxBus.get().post("tag_page_notify_data_set_changed", "refresh");
                            return;
                        }

                        // paused
                        if (-2 == status) {
                            JsBridgeUtils.startDownload(taskModel, context, gameName);
                            RxBus.get().post("tag_page_notify_data_set_changed", "refresh");
                        } else {
                            // For an installed status, the APK at the task's path is installed. If
                            // the file is gone, a toast asks the user to retry from the app.
                            // Exceptions from the install are caught and printed.
                            if (TasksManager.getInstance().isInstalledStatus(status)) {
                                try {
                                    File file = new File(taskModel.getGameName());
                                    if (file == null || !file.exists()) {
                                        Toast.makeText(GameBoxApp.getInstance(), "安装包已被删除,请至安装玩页面重试", Toast.LENGTH_SHORT).show();
                                    } else if (taskModel != null) {
                                        FileUtils.installApk(GameBoxApp.getInstance(), file);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any status not handled above is treated like a pause: the
                                // download restarts.
                                JsBridgeUtils.startDownload(taskModel, context, gameName);
                                RxBus.get().post("tag_page_notify_data_set_changed", "refresh");
                            }
                        }
                    }

                }
            }
        }
    }
}
