package com.evrovan.yhgamebox.stat;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
import com.evrovan.yhgamebox.ui.web.WebGameActivity;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.MobileIdUtils;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * The app's reporting besides SogouPlus: pingbacks to pv.gif (recorded by the API stand-in), among them a web game's
 * play time, and MTA events (the MTA stand-in logs them under the tag "StatService").
 */
@RunWith(RobolectricTestRunner.class)
public class StatReportingTest {
    /** Every app start of this class after this time: the app is started before each test. */
    private static long previousTestEnd;

    @BeforeClass
    public static void startServers() {
        StubServer.ensureRunning();
        previousTestEnd = System.currentTimeMillis();
    }

    @After
    public void markEnd() {
        previousTestEnd = System.currentTimeMillis();
    }

    @Test
    public void appStartSendsTheOpenAppPingbackWithTheAppsParams() throws Exception {
        long started = previousTestEnd;
        String mobileId = MobileIdUtils.getMobileId();
        Map<String, String> openApp = awaitPingback("openapp", p -> "openapp".equals(p.get("eventtype"))
                && mobileId.equals(p.get("appid")) && Long.parseLong(p.get("uigs_t")) >= started);
        assertEquals(AppConstants.getChannel(), openApp.get("channel"));
        assertEquals("2.2.4", openApp.get("version"));
        assertEquals("android", openApp.get("os"));
        assertEquals("galaxy_gouzai_game_app", openApp.get("uigs_productid"));
    }

    @Test
    public void gamePlayedThenClosedSendsOnePlayTimePingback() throws Exception {
        long opened = System.currentTimeMillis();
        ActivityController<WebGameActivity> game = openGame("101");
        Thread.sleep(1500);
        game.get().findViewById(R.id.imageview).performClick();
        game.get().findViewById(R.id.btn_close).performClick();
        game.pause().stop().destroy();
        long closed = System.currentTimeMillis();

        Predicate<Map<String, String>> played = p -> "playgame".equals(p.get("eventtype"))
                && "101".equals(p.get("gameid")) && Long.parseLong(p.get("uigs_t")) >= opened;
        long seconds = Long.parseLong(awaitPingback("the play time", played).get("game_played_time"));
        assertTrue(seconds + " s", seconds >= 1 && seconds <= (closed - opened) / 1000);
        waitUntil("the play's row removed", () -> DbManager.getInstance().getDaoSession().getPingBackEventDao().count() == 0);
        assertEquals(1, pingbacks().stream().filter(played).count());
    }

    @Test
    public void playLeftByAKilledProcessIsSentAtTheNextStartThenRemoved() throws Exception {
        openGame("102");
        PingBackEvent left = DbManager.getInstance().getDaoSession().getPingBackEventDao().loadAll().get(0);
        long start = left.getTimestamp().getTime();
        long end = Long.parseLong(ApkInstaller.parseToMap(left.getContent()).get(PingBackReporter.UPDATE_TIME_KEY));

        RuntimeEnvironment.getApplication().onCreate();
        String reqid = MobileIdUtils.getMobileId() + start;
        Map<String, String> sent = awaitPingback("the left play time",
                p -> "playgame".equals(p.get("eventtype")) && reqid.equals(p.get("reqid")));
        assertEquals("102", sent.get("gameid"));
        assertEquals(String.valueOf((end - start) / 1000), sent.get("game_played_time"));
        waitUntil("the left row removed",
                () -> DbManager.getInstance().getDaoSession().getPingBackEventDao().count() == 0);
    }

    @Test
    public void mainScreenReportsItsPageViewToMta() {
        Application app = RuntimeEnvironment.getApplication();
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                    Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(service));
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("StatService").stream()
                .anyMatch(log -> log.msg.equals("trackCustomKVEvent showPage {pageName=mainPage}")));
    }

    /** The game as the app opens it from a row, its screen created, once its play-time row is stored. */
    private static ActivityController<WebGameActivity> openGame(String id) {
        GameInfo row = new GameInfo();
        row.setId(id);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameNavigationUtils.openGameSmart("test", host, row);
        waitUntil("the game started", () -> shadowOf(host).peekNextStartedActivity() != null);
        ActivityController<WebGameActivity> game =
                Robolectric.buildActivity(WebGameActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        waitUntil("the play stored", () -> DbManager.getInstance().getDaoSession().getPingBackEventDao().count() == 1);
        return game;
    }

    /** A pingback the stand-in recorded, as its decoded query parameters. */
    private static Map<String, String> awaitPingback(String what, Predicate<Map<String, String>> match) throws Exception {
        Map<String, String>[] found = new Map[1];
        waitUntil(what, () -> {
            found[0] = pingbacks().stream().filter(match).findFirst().orElse(null);
            return found[0] != null;
        });
        return found[0];
    }

    /** The pingbacks the stand-in recorded, each as its decoded query parameters. */
    private static List<Map<String, String>> pingbacks() throws Exception {
        List<Map<String, String>> all = new ArrayList<>();
        try (Reader in = new InputStreamReader(new URL("http://pb.pingback.example/__stub/pingbacks").openStream(),
                StandardCharsets.UTF_8)) {
            for (String query : new Gson().fromJson(in, String[].class)) {
                Map<String, String> params = new HashMap<>();
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                all.add(params);
            }
        }
        return all;
    }

}
