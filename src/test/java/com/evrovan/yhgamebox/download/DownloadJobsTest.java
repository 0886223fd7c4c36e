package com.evrovan.yhgamebox.download;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.AutoDownLoadInfo;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.receive.InstallReceiver;
import com.evrovan.yhgamebox.ui.activity.AutoDownLoadActivity;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.ui.activity.DownloadCenterActivity;
import com.evrovan.yhgamebox.ui.fragment.InstallPlayFragment;
import com.evrovan.yhgamebox.utils.JsBridgeUtils;
import com.evrovan.yhgamebox.utils.UpdateHelper;
import com.trello.rxlifecycle.android.ActivityEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private static final String SKYCITY_APK = "http://data.example/apk/skycity-1.2.0.apk";

    private Application app;

    @Before
    public void downloader() {
        StubServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        DownloadHost.freshProcess();
        DownloadHost.connectDownloader();
        DownloadHost.onWifi(true);
    }

    /** The last FileDownloader callbacks arrive before the test's main-thread queue is dropped. */
    @After
    public void deliverLastCallbacks() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    @Test
    public void rowDownloadCompletesIsSavedAndListedInTheDownloadCentre() {
        TextView button = installPlayRow("天空之城");
        assertEquals("下载", button.getText().toString());

        button.performClick();
        waitUntil("download completed", () -> "安装".contentEquals(button.getText()));

        TaskModel task = TasksManagerDBController.queryByPkgName("com.example.skycity");
        assertEquals(SKYCITY_APK, task.getFilePath());
        assertEquals(task, TasksManager.getInstance().findTaskByPath(SKYCITY_APK));
        assertTrue(new File(task.getGameName()).isFile());
        assertInstallStarted(task.getGameName());

        View centre = downloadCentre();
        waitUntil("download centre list", () -> findText(centre, "天空之城") != null);
        assertNotNull(findText(centre, "待安装（1）"));
    }

    @Test
    public void pausedOnItsRowThenResumedInTheDownloadCentre() {
        TextView button = installPlayRow("极速赛车");
        button.performClick();
        waitUntil("downloading", () -> "暂停".contentEquals(button.getText()));
        button.performClick();
        waitUntil("paused", () -> "继续".contentEquals(button.getText()));

        View centre = downloadCentre();
        waitUntil("download centre list", () -> findText(centre, "进行中（1）") != null);
        TextView resume = findText(centre, "继续");
        resume.performClick();
        waitUntil("download completed", () -> "安装".contentEquals(resume.getText()));
        TaskModel task = TasksManager.getInstance().findTaskByPath("http://data.example/apk/racer-2.0.1.apk");
        assertTrue(new File(task.getGameName()).isFile());
    }

    @Test
    public void webDownloadOnMobileDataAsksFirstThenDownloadsWithoutWifi() {
        DownloadHost.onWifi(false);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String url = "http://data.example/apk/farm-1.0.5.apk";
        JsBridgeUtils.handleDownloadClick("web", activity, "114", url, "1", "农场物语",
                "com.example.farm", "http://data.example/img/game-114.png", "种菜养殖，经营农场", "18.4M");
        TaskModel task = TasksManager.getInstance().findTaskByPath(url);
        assertEquals(0, TasksManager.getInstance().queryStatus((int) task.getId(), task.getGameName()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前网络是4g，是否继续下载？", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        waitUntil("download completed", () -> task.getSoFarBytes() > 0);

        assertTrue(new File(task.getGameName()).isFile());
        assertNotNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification((int) task.getId()));
    }

    @Test
    public void deletingADownloadRemovesFileAndRecord() {
        TaskModel task = downloaded("112", SKYCITY_APK, "com.example.skycity", "天空之城");
        View centre = downloadCentre();
        waitUntil("download centre list", () -> findText(centre, "天空之城") != null);

        centre.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
        waitUntil("empty list", () -> findText(centre, "暂无下载任务") != null);

        assertFalse(new File(task.getGameName()).exists());
        assertNull(TasksManagerDBController.queryByPkgName("com.example.skycity"));
        assertNull(findText(centre, "天空之城"));
    }

    @Test
    public void installedPackageMovesToTheInstalledListAndItsApkIsDeleted() {
        TaskModel task = downloaded("112", SKYCITY_APK, "com.example.skycity", "天空之城");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.skycity";
        shadowOf(app.getPackageManager()).installPackage(info);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.skycity");
        waitUntil("apk deleted", () -> !new File(task.getGameName()).exists());

        View centre = downloadCentre();
        waitUntil("installed list", () -> findText(centre, "已下载（1）") != null);
        assertNull(findText(centre, "待安装（1）"));

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.skycity");
        waitUntil("record deleted", () -> TasksManagerDBController.queryByPkgName("com.example.skycity") == null);
    }

    @Test
    public void autoDownloadAfterDeepLinkDownloadsInstallsAndRecommends() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AtomicReference<AutoDownLoadInfo> info = new AtomicReference<>();
        GameApiClient.getInstance().getAutoDownloadInfo(host.<DataInfo<AutoDownLoadInfo>>bindUntilEvent(ActivityEvent.DESTROY),
                "115", new NetworkSubscriber<DataInfo<AutoDownLoadInfo>>() {
                    @Override
                    public void onNext(DataInfo<AutoDownLoadInfo> data) {
                        info.set(data.getDatas());
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }
                });
        waitUntil("game/singleDetail", () -> info.get() != null);

        Intent intent = new Intent(app, AutoDownLoadActivity.class).putExtra("autoDownLoadInfo", info.get());
        AutoDownLoadActivity activity = Robolectric.buildActivity(AutoDownLoadActivity.class, intent).setup().get();
        View open = activity.findViewById(R.id.tv_open);
        waitUntil("download completed", () -> activity.findViewById(R.id.task_pb).getVisibility() == View.INVISIBLE);
        assertEquals(info.get().getRecList().get(0).getName(), ((TextView) activity.findViewById(R.id.tv_one)).getText().toString());
        TaskModel task = TasksManagerDBController.queryByPkgName("com.example.tribes");
        assertInstallStarted(task.getGameName());

        open.performClick();
        assertInstallStarted(task.getGameName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selfUpdateFindsTheNewerVersionAndDownloadsIt() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UpdateHelper.getInstance().checkUpdate(activity, false);
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("最新版本为2.2.5"));

        dialog.findViewById(R.id.btn_ok).performClick();
        AtomicReference<Intent> install = new AtomicReference<>();
        waitUntil("update installed", () -> {
            install.set(shadowOf(app).getNextStartedActivity());
            return install.get() != null;
        });
        File apk = new File(install.get().getData().getPath());
        assertEquals("gamebox-2.2.5.apk", apk.getName());
        assertEquals("apk", apk.getParentFile().getName());
        assertTrue(apk.isFile());
    }

    @Test
    public void notificationClickInstallsACompletedDownloadAndRestartsAMissingOne() {
        TaskModel task = downloaded("112", SKYCITY_APK, "com.example.skycity", "天空之城");
        clickNotification(task);
        assertInstallStarted(task.getGameName());

        assertTrue(new File(task.getGameName()).delete());
        clickNotification(task);
        waitUntil("downloaded again", () -> new File(task.getGameName()).isFile());
    }

    @Test
    public void notificationClickPausesARunningDownloadAndResumesIt() {
        TaskModel task = TasksManager.getInstance().insertTask("113", "http://data.example/apk/racer-2.0.1.apk",
                "com.example.racer", "极速赛车", "http://data.example/img/game-113.png", "", "28.6M");
        JsBridgeUtils.startDownload(task, app, "极速赛车");
        waitUntil("downloading", () -> status(task) == 3);

        clickNotification(task);
        waitUntil("paused", () -> status(task) == -2);

        clickNotification(task);
        waitUntil("download completed", () -> task.getSoFarBytes() > 0);
        assertTrue(new File(task.getGameName()).isFile());
    }

    @Test
    public void tappingAPausedDownloadsNotificationResumesThatDownloadNotTheLastOne() {
        TaskModel racer = TasksManager.getInstance().insertTask("113", "http://data.example/apk/racer-2.0.1.apk",
                "com.example.racer", "极速赛车", "http://data.example/img/game-113.png", "", "28.6M");
        TaskModel farm = TasksManager.getInstance().insertTask("114", "http://data.example/apk/farm-1.0.5.apk",
                "com.example.farm", "农场物语", "http://data.example/img/game-114.png", "", "18.4M");
        for (TaskModel task : Arrays.asList(racer, farm)) {
            JsBridgeUtils.startDownload(task, app, task.getIconUrl());
            waitUntil("downloading", () -> status(task) == 3);
            clickNotification(task);
            waitUntil("paused notification", () -> texts(notificationView(task)).toString().contains("已暂停"));
        }

        notificationView(racer).findViewById(R.id.root).performClick();
        waitUntil("racer resumed", () -> status(racer) != -2);
        assertEquals(-2, status(farm));
    }

    // ---------------------------------------------------------------------------------------------

    /** The download button of a row of the install-play list (all games tab). */
    private TextView installPlayRow(String gameName) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new InstallPlayFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AtomicReference<TextView> button = new AtomicReference<>();
        waitUntil("row of " + gameName, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), gameName) != null) {
                    button.set(list.getChildAt(i).findViewById(R.id.tv_game_download));
                }
            }
            return button.get() != null;
        });
        return button.get();
    }

    private static View downloadCentre() {
        return Robolectric.buildActivity(DownloadCenterActivity.class).setup().get().getWindow().getDecorView();
    }

    /** A download started as the notification's "retry" starts one, run to its end. */
    private TaskModel downloaded(String gameId, String url, String pkg, String name) {
        TaskModel task = TasksManager.getInstance().insertTask(gameId, url, pkg, name, "", "", "");
        JsBridgeUtils.startDownload(task, app, name);
        waitUntil("download completed", () -> task.getSoFarBytes() > 0);
        shadowOf(app).getNextStartedActivity();
        return task;
    }

    /** As the system sends it to the manifest's InstallReceiver (Robolectric delivers it there only when addressed). */
    private void packageBroadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).setComponent(new ComponentName(app, InstallReceiver.class)));
    }

    private void clickNotification(TaskModel task) {
        app.sendBroadcast(new Intent(NotificationDownloadListener.ACTION_CLICK)
                .putExtra(NotificationDownloadListener.EXTRA_DOWNLOAD_ID, (int) task.getId())
                .putExtra(NotificationDownloadListener.EXTRA_DOWNLOAD_NAME, task.getIconUrl()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The download's notification as the notification shade shows it (empty before one is posted). */
    private View notificationView(TaskModel task) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) task.getId());
        return notification == null ? new FrameLayout(app) : notification.contentView.apply(app, new FrameLayout(app));
    }

    private static int status(TaskModel task) {
        return TasksManager.getInstance().queryStatus((int) task.getId(), task.getGameName());
    }

    private void assertInstallStarted(String apkPath) {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkPath, install.getData().getPath());
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
