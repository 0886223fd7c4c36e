package com.evrovan.yhgamebox.download;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;

/**
 * What Android does for the download tests and Robolectric doesn't: it creates FileDownloader's
 * service when the app binds to it (the app binds through TasksManager.start, as MainActivity does),
 * it grants the manifest's normal permission ACCESS_NETWORK_STATE, its storage has free space, and it
 * reports Wi-Fi or mobile data.
 */
public final class DownloadHost {

    private DownloadHost() {
    }

    /**
     * What a new process has: a download manager holding what the (new) database holds, no tasks or
     * listeners in memory, and no FileDownloader callbacks waiting for the main thread. These
     * singletons outlive a Robolectric test; the app's database and main-thread queue don't (a batch
     * dropped with the queue would leave FileDownloadMessageStation waiting for it forever).
     */
    public static void freshProcess() {
        FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
        ReflectionHelpers.<Collection<?>>getField(station, "disposingList").clear();
        ReflectionHelpers.<Collection<?>>getField(station, "waitingQueue").clear();
        TasksManager.getInstance().clearTasks();
        DownloadListenerPublisher.getInstance().clearAll();
        ReflectionHelpers.setField(TasksManager.getInstance(), "allTasks", new TasksManagerDBController().queryAllTasks());
    }

    /**
     * The service lives on across tests (FileDownloader keeps its binding in static state). On a device the
     * service runs in its own process; here it shares the app's MessageSnapshotFlow, and each service created
     * in the JVM (here or by another test) makes itself its receiver, so the app would never hear of a
     * download. In the app's process the flow leads to the app's MessageSnapshotGate.
     */
    public static void connectDownloader() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
            FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
            TasksManager.getInstance().start();
        }
        waitUntil("download service connected", () -> TasksManager.getInstance().isRunning());
        if (!(ReflectionHelpers.getField(MessageSnapshotFlow.getImpl(), "receiver") instanceof MessageSnapshotGate)) {
            MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        }
    }

    public static void onWifi(boolean wifi) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobileInfo);
    }

}
