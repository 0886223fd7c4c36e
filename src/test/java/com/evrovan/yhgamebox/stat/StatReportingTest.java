package com.evrovan.yhgamebox.stat;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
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
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * The app's reporting besides SogouPlus: pingbacks to pv.gif (recorded by the API stand-in) and MTA events (the MTA
 * stand-in logs them under the tag "StatService").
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
    public void cachedPlayTimeIsUploadedThenRemoved() throws Exception {
        long end = System.currentTimeMillis() + 125_000;
        Map<String, String> play = new HashMap<>();
        play.put(PingBackReporter.GAME_ID_KEY, "102");
        play.put(PingBackReporter.GAME_NAME_KEY, "cached play");
        play.put(PingBackReporter.UPDATE_TIME_KEY, String.valueOf(end));
        PingBackEvent[] stored = new PingBackEvent[1];
        DbManager.getInstance().insertEvent(PingBackReporter.PLAY_GAME_EVENT, play, new DbManager.Callback() {
            @Override
            public void onError(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            @Override
            public void onOK(Object event) {
                stored[0] = (PingBackEvent) event;
            }
        });
        waitUntil("the event stored", () -> stored[0] != null);

        PingBackReporter.getInstance().uploadCachedEvents();
        long start = stored[0].getTimestamp().getTime();
        String reqid = MobileIdUtils.getMobileId() + start;
        Map<String, String> sent = awaitPingback("the cached play time",
                p -> "playgame".equals(p.get("eventtype")) && reqid.equals(p.get("reqid")));
        assertEquals("102", sent.get("gameid"));
        assertEquals(String.valueOf((end - start) / 1000), sent.get("game_played_time"));
        waitUntil("the uploaded event removed",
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

    /** A pingback the stand-in recorded, as its decoded query parameters. */
    private static Map<String, String> awaitPingback(String what, Predicate<Map<String, String>> match) throws Exception {
        Map<String, String>[] found = new Map[1];
        waitUntil(what, () -> {
            try (Reader in = new InputStreamReader(new URL("http://pb.pingback.example/__stub/pingbacks").openStream(),
                    StandardCharsets.UTF_8)) {
                for (String query : new Gson().fromJson(in, String[].class)) {
                    Map<String, String> params = new HashMap<>();
                    for (String pair : query.split("&")) {
                        String[] kv = pair.split("=", 2);
                        params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                    if (match.test(params)) {
                        found[0] = params;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

}
