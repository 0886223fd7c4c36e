/*
 * Helpers called from game pages to download APKs, start payment and launch installed apps.
 * handleDownloadClick finds or creates a TaskModel in TasksManager, reads FileDownloader's status
 * for it, then installs a finished file, attaches a notification listener to a running download,
 * or starts a new one through startDownloadWithNetCheck. That check downloads at once on Wi-Fi and
 * otherwise asks in a dialog whose confirm button drops the Wi-Fi requirement. The payment entry
 * points take the GameInfo stored as the view's tag, validate the order fields and open
 * PayActivity or the login screen with the same payInfo bundle.
 */
package com.evrovan.yhgamebox.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.download.DownloadListenerPublisher;
import com.evrovan.yhgamebox.download.NotificationDownloadListener;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.LoginActivity2;
import com.evrovan.yhgamebox.ui.activity.PayActivity;

import java.io.File;

import org.xwalk.core.XWalkView;

public class JsBridgeUtils {

    private static final String TAG = "JavascriptUtils";

    /**
     * On Wi-Fi the download starts with the Wi-Fi requirement on; otherwise the user is asked
     * first and nothing starts until they confirm.
     */
    private static void startDownloadWithNetCheck(Context context, TaskModel task, String appTitle) {
        if (NetStatusReceiver.isWifi()) {
            startDownload(task, context, appTitle);
        } else {
            //非Wifi环境提示
            showMobileNetTipDialog(context, task, appTitle);
        }
    }

    /**
     * The public entry requires Wi-Fi for the download task; the mobile-data dialog is the caller
     * that passes false to the private overload.
     */
    public static void startDownload(TaskModel task, Context context, String appTitle) {
        startDownload(task, context, appTitle, true);
    }

    private static void startDownload(TaskModel task, Context context, String appTitle, boolean wifiRequired) {
        // The progress toast is posted to the main thread so callers on other threads can show it;
        // it appears even when task is null and nothing is downloaded.
        GameBoxApp.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeToastFromResId(GameBoxApp.getInstance(), R.string.download_doing, Toast.LENGTH_SHORT).show();
            }
        });
        if (task != null) {
            // The task is saved before the download is built; the value from getFilePath is the
            // URL given to create and getGameName is the local path given to setPath, the same
            // path handleDownloadClick later checks for the finished file.
            TasksManager.getInstance().saveTask(task);
            // 下载
            BaseDownloadTask downloadTask = FileDownloader.getImpl()
                    .create(task.getFilePath())
                    .setPath(task.getGameName());

            // The notification listener, keyed by the task id, is added to the shared publisher,
            // and the publisher itself is set as the download task's listener.
            DownloadListenerPublisher.getInstance().addListener(new NotificationDownloadListener(context, appTitle, (int) task.getId()));
            downloadTask.setWifiRequired(wifiRequired).setListener(DownloadListenerPublisher.getInstance());
            TasksManager.getInstance().putTask(downloadTask);
            downloadTask.start();
        }
    }

    private static void showMobileNetTipDialog(final Context context, final TaskModel task, final String appTitle) {
        View v = View.inflate(context, R.layout.mobile_net_tip_dialog, null);
        final Button btnOk = (Button) v.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        TextView tvMsg = (TextView) v.findViewById(R.id.tv_msg);
        // The layout's message is replaced with fixed text asking whether to keep downloading on a
        // mobile network, and the transparent drawable removes the dialog window's default
        // background.
        tvMsg.setText("您当前网络是4g，是否继续下载？");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Listeners are attached after show; confirming starts the download with wifiRequired
        // false so it may run on mobile data, and either button dismisses the dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(task, context, appTitle, false);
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

    public static void handleDownloadClick(String providerId,
                                           Context context,
                                           String gameId,
                                           String downloadUrl,
                                           String classify,
                                           String appTitle,
                                           String imageSrc,
                                           String packageName,
                                           String icon,
                                           String version) {
        // Only classify "1" is handled; any other value, including null, does nothing. An existing
        // task is matched by download URL, otherwise one is created from the page's fields.
        if ("1".equals(classify)) {
            TaskModel task = TasksManager.getInstance().findTaskByPath(downloadUrl);
            if (task == null) {
                task = TasksManager.getInstance().createTask(gameId, downloadUrl, imageSrc,
                        appTitle, packageName, icon, version);
            }
            String buttonText = "下载";
            if (task != null) {
                // Status is read for the task id and local path. Pending, started or connected
                // means a download is already underway, so only a notification listener is added
                // and no second download begins.
                int queryStatus = TasksManager.getInstance().
                        queryStatus((int) task.getId(), task.getGameName());
                if (queryStatus == FileDownloadStatus.pending
                        || queryStatus == FileDownloadStatus.started
                        || queryStatus == FileDownloadStatus.connected) {
                    Toast.makeText(GameBoxApp.getInstance(), "已经开始下载，请稍等...", Toast.LENGTH_SHORT).show();
                    // 添加后台监听下载
                    DownloadListenerPublisher.getInstance().
                            addListener(new NotificationDownloadListener(context,
                                    appTitle, (int) task.getId()));
                } else {
                    // The file is looked for at the task path and then at FileDownloader's temp
                    // path for it, so a partial download also counts as present.
                    File file = new File(task.getGameName());
                    if (!file.exists()) {
                        file = new File(FileDownloadUtils.getTempPath(task.getGameName()));
                    }
                    if (file.exists()) {
                        // For a status TasksManager treats as installed, the APK at the task path
                        // goes to the installer and the statistics label becomes "安装". If only the
                        // temp file existed, the APK check fails, the user is told the package is
                        // gone and the download restarts.
                        if (TasksManager.getInstance().isInstalledStatus(queryStatus)) {
                            try {
                                File apkFile = new File(task.getGameName());
                                if (apkFile != null && apkFile.exists()) {
                                    if (task != null) {
                                        // 安装
                                        FileUtils.installApk(GameBoxApp.getInstance(), apkFile);
                                        buttonText = "安装";
                                    }
                                } else {
                                    Toast.makeText(GameBoxApp.getInstance(), "安装包已被删除,再次点击将为您重新下载", Toast.LENGTH_SHORT).show();
                                    startDownloadWithNetCheck(context, task, appTitle);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (queryStatus == FileDownloadStatus.progress) {
                            Toast.makeText(GameBoxApp.getInstance(), "正在下载中，请稍等...", Toast.LENGTH_SHORT).show();
                            // 添加后台监听下载
                            DownloadListenerPublisher.getInstance().
                                    addListener(new NotificationDownloadListener(context,
                                            appTitle, (int) task.getId()));
                        } else {
                            startDownloadWithNetCheck(context, task, appTitle);
                        }
                    } else {
                        startDownloadWithNetCheck(context, task, appTitle);
                    }
                }
                // Statistics are recorded for every handled click with a task, with buttonText
                // left at "下载" unless an install was started.
                StatTracker.getInstance().trackGameDownload(providerId, appTitle, buttonText);
            }
        }
    }

    /**
     * Returns false at the first empty field, with a toast naming it; amount, product name and id
     * must all be non-empty.
     */
    private static boolean checkPayParams(Context context, String orderAmount, String productName, String id) {
        if (TextUtils.isEmpty(orderAmount)) {
            Toast.makeText(context, "orderAmount 为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(productName)) {
            Toast.makeText(context, "productName 为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(id)) {
            Toast.makeText(context, "id 为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The view's tag must hold the GameInfo. Validation runs first here, so an invalid order is
     * neither reported nor opened, and a null tag does nothing even after validation passes.
     */
    public static void startPayFromXWalk(Context context, XWalkView xWalkView, String orderAmount, String productName, String id, String gameProps) {
        Object tag = xWalkView.getTag();
        if (!checkPayParams(context, orderAmount, productName, id)) {
            return;
        }
        if (tag != null) {
            GameInfo gameInfo = (GameInfo) tag;
            PingBackReporter.getInstance().reportPullPay(gameInfo.getId(), orderAmount, productName);

            // Logged-in users go straight to PayActivity; others get LoginActivity2 with type
            // "bind" and the same payInfo bundle. gameProps is added as otherInfo only when
            // non-empty.
            if (AccountManager.getInstance().isLoggedIn()) {

                Intent i = new Intent(context, PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("gameInfo", gameInfo);
                bundle.putString("orderAmount", orderAmount);
                bundle.putString("productName", productName);
                bundle.putString("thirdOrderId", id);

                if (!TextUtils.isEmpty(gameProps)) {
                    bundle.putString("otherInfo", gameProps);
                }

                i.putExtra("payInfo", bundle);
                context.startActivity(i);

            } else {
                Intent i = new Intent(context, LoginActivity2.class);
                i.putExtra("type", "bind");

                Bundle bundle = new Bundle();
                bundle.putSerializable("gameInfo", gameInfo);
                bundle.putString("orderAmount", orderAmount);
                bundle.putString("productName", productName);
                bundle.putString("thirdOrderId", id);
                if (!TextUtils.isEmpty(gameProps)) {
                    bundle.putString("otherInfo", gameProps);
                }
                i.putExtra("payInfo", bundle);
                context.startActivity(i);
            }
        }
    }

    /**
     * Same flow for the system WebView, except that the pull-pay report is sent before validation,
     * so an order with empty fields is still reported.
     */
    public static void startPayFromWebView(Context context, WebView webView, String orderAmount, String productName, String id, String gameProps) {
        Object tag = webView.getTag();
        if (tag != null) {
            GameInfo gameInfo = (GameInfo) tag;
            PingBackReporter.getInstance().reportPullPay(gameInfo.getId(), orderAmount, productName);
            if (!checkPayParams(context, orderAmount, productName, id)) {
                return;
            }

            if (AccountManager.getInstance().isLoggedIn()) {

                Intent i = new Intent(context, PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("gameInfo", gameInfo);
                bundle.putString("orderAmount", orderAmount);
                bundle.putString("productName", productName);
                bundle.putString("thirdOrderId", id);
                if (!TextUtils.isEmpty(gameProps)) {
                    bundle.putString("otherInfo", gameProps);
                }
                i.putExtra("payInfo", bundle);
                context.startActivity(i);

            } else {
                Intent i = new Intent(context, LoginActivity2.class);
                i.putExtra("type", "bind");

                Bundle bundle = new Bundle();
                bundle.putSerializable("gameInfo", gameInfo);
                bundle.putString("orderAmount", orderAmount);
                bundle.putString("productName", productName);
                bundle.putString("thirdOrderId", id);
                if (!TextUtils.isEmpty(gameProps)) {
                    bundle.putString("otherInfo", gameProps);
                }
                i.putExtra("payInfo", bundle);
                context.startActivity(i);
            }

        }
    }

    /**
     * PackageManager.getLaunchIntentForPackage returns null when the package is not installed or
     * has no launcher activity, and then nothing is started.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getLaunchIntentForPackage(packageName);
    }
}
