package com.evrovan.yhgamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.pojo.AutoDownLoadInfo;
import com.evrovan.yhgamebox.ui.activity.AutoDownLoadActivity;
import com.evrovan.yhgamebox.ui.activity.EventRemindActivity;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
import com.evrovan.yhgamebox.ui.fragment.AllGameFragment;
import com.evrovan.yhgamebox.ui.fragment.HomeFragment;
import com.evrovan.yhgamebox.ui.fragment.MineFragment;
import com.evrovan.yhgamebox.ui.fragment.WelfareFragment;
import com.evrovan.yhgamebox.utils.CrashHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The app's start as Android runs it: the manifest's launcher intent (or a deep link) starts the real activities,
 * this class plays the host (it starts each activity the app asks for). The start test also serves as the README's
 * start command: it prints what the main screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w392dp-h850dp-xhdpi")
public class AppStartTest {

    @BeforeClass
    public static void startServers() {
        StubServer.ensureRunning();
    }

    /** A fresh process has no game id from an earlier link; Android creates FileDownloader's service when bound. */
    @Before
    public void freshProcessAndHost() {
        AppConstants.gameId = null;
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Application app = RuntimeEnvironment.getApplication();
            Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                    Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(service));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherReachesMainScreenShowingTheStandInGames() throws Exception {
        MainActivity main = (MainActivity) launchUntil(launcherIntent(), MainActivity.class);
        View screen = main.getWindow().getDecorView();
        List<String> games = standInGameNames();
        waitFor("home showing the server's games, and its ad", () -> gamesShown(games, visibleTexts(screen)) >= 3
                && main.findViewById(R.id.close_ad) != null);
        System.out.println("Index-window ad from the server shown; closed with its close button as a user would.");
        main.findViewById(R.id.close_ad).performClick();
        idle(2000);

        List<String> texts = visibleTexts(screen);
        System.out.println("Screen: " + main.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File png = new File("target/main-screen.png");
        writePng(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
        assertTrue("home shows the stand-in's games: " + texts, gamesShown(games, texts) >= 3);
    }

    @Test
    public void anUncaughtExceptionGoesOnToThePlatformsHandler() throws Exception {
        List<Throwable> reported = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        try {
            // A fresh process: the platform's handler is in place when GameBoxApp.onCreate installs the app's.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
            instance.set(null, null);
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
            IllegalStateException crash = new IllegalStateException("crash");
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            worker.join();
            assertEquals(Collections.singletonList(crash), reported);
        } finally {
            instance.set(null, null);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void navigationBarSwitchesTheFourTabs() throws Exception {
        MainActivity main = (MainActivity) launchUntil(launcherIntent(), MainActivity.class);
        int[] items = {R.id.homeItem, R.id.welfareItem, R.id.categoryItem, R.id.mineItem};
        String[] tags = {HomeFragment.TAG, WelfareFragment.TAG, AllGameFragment.TAG, MineFragment.TAG};
        for (int tab : new int[]{1, 2, 3, 0}) {
            main.findViewById(items[tab]).performClick();
            idle(200);
            for (int i = 0; i < tags.length; i++) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
                assertEquals(tags[i], i == tab, fragment != null && fragment.isVisible());
            }
        }
    }

    @Test
    public void firstStartMakesTheLauncherShortcutAndTheNextDoesNot() throws Exception {
        launchUntil(launcherIntent(), MainActivity.class);
        launchUntil(launcherIntent(), MainActivity.class);
        int shortcuts = 0;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcuts += "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction()) ? 1 : 0;
        }
        assertEquals(1, shortcuts);
    }

    @Test
    public void homeMenuRowOpensTheGameReminders() throws Exception {
        MainActivity main = (MainActivity) launchUntil(launcherIntent(), MainActivity.class);
        waitFor("home menu row", () -> main.findViewById(R.id.tv_alarm_clock) != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the host has started what the start asked for
        }
        main.findViewById(R.id.tv_alarm_clock).performClick();
        assertEquals(EventRemindActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinkWithGameIdOrPackageNameOpensAutoDownloadWithTheServersInfo() throws Exception {
        String[][] links = {{"gameId=102", "102"}, {"packageName=com.example.skycity", "112"}};
        for (String[] link : links) {
            launchUntil(new Intent(Intent.ACTION_VIEW, Uri.parse("gouzaiapp://gou.zai.app?" + link[0])), MainActivity.class);
            Intent autoDownload = awaitStartedActivity();
            assertEquals(AutoDownLoadActivity.class.getName(), autoDownload.getComponent().getClassName());
            AutoDownLoadInfo info = (AutoDownLoadInfo) autoDownload.getSerializableExtra("autoDownLoadInfo");
            assertNotNull(info);
            assertEquals(link[1], info.getH5game().getId());
        }
    }

    private static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the activity the intent resolves to, then each activity the app starts, until one of the given type. */
    private static Activity launchUntil(Intent intent, Class<? extends Activity> target) throws Exception {
        ActivityController<? extends Activity> previous = null;
        while (true) {
            ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> type = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (previous != null && previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            }
            if (target.isInstance(controller.get())) {
                return controller.get();
            }
            previous = controller;
            intent = awaitStartedActivity();
        }
    }

    private static Intent awaitStartedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("the next activity",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int gamesShown(List<String> games, List<String> texts) {
        int shown = 0;
        for (String name : games) {
            shown += texts.contains(name) ? 1 : 0;
        }
        return shown;
    }

    private static List<String> standInGameNames() throws Exception {
        List<String> names = new ArrayList<>();
        try (FileReader reader = new FileReader("stubs/server/data/games.json")) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            for (JsonElement game : data.getAsJsonArray("games")) {
                names.add(game.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }
}
