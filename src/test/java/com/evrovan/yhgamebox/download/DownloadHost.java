package com.evrovan.yhgamebox.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * What Android does for the download tests and Robolectric doesn't: it creates FileDownloader's
 * service when the app binds to it (the app binds through TasksManager.start, as MainActivity does),
 * and it reports Wi-Fi or mobile data.
 */
public final class DownloadHost {

    private DownloadHost() {
    }

    /** The service lives on across tests (FileDownloader keeps its binding in static state). */
    public static void connectDownloader() {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
            FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
            TasksManager.getInstance().start();
        }
        waitUntil("download service connected", () -> TasksManager.getInstance().isRunning());
    }

    public static void onWifi(boolean wifi) {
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

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
            assertTrue("timed out waiting for: " + what, condition.call());
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }
}
