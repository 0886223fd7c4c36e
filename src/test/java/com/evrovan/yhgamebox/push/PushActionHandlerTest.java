package com.evrovan.yhgamebox.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.udp.push.PushTestDriver;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.config.SettingsPrefs;
import com.evrovan.yhgamebox.ui.activity.DetailActivity;
import com.evrovan.yhgamebox.ui.activity.EntranceActivity;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
import com.evrovan.yhgamebox.ui.activity.MsgListActivity;
import com.evrovan.yhgamebox.ui.web.WebGameActivity;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The pages a push action opens (EntranceActivity's "pushaction", MainActivity's server pages) and their acks. */
@RunWith(RobolectricTestRunner.class)
public class PushActionHandlerTest {
    private PushTestDriver driver;

    @Before
    public void setUp() {
        driver = new PushTestDriver();
    }

    @After
    public void tearDown() throws Exception {
        setChannel(null);
        driver.close();
    }

    @Test
    public void eachPageTypeOpensItsPageAndIsAcked() throws Exception {
        String run = "t" + System.nanoTime();
        Object[][] cases = {
                {1, "\"dataId\":\"101\"", DetailActivity.class, null},
                {2, "\"dataId\":\"102\"", WebGameActivity.class, null},
                {3, "\"url\":\"https://h5.example/h5game/news/3\"", WebPageActivity.class,
                        "https://h5.example/h5game/news/3"},
                {4, "\"dataId\":\"7\"", WebPageActivity.class,
                        "https://h5.example/h5game/wap/app/index.html#/active?activeid=7"},
                {5, "\"dataId\":\"12\",\"strategyGame\":{\"id\":\"34\",\"name\":\"n\",\"alias\":\"a\"}",
                        WebPageActivity.class,
                        "https://h5.example/h5game/wap2/box/detail?id=12&gid=34&name=n&attribute=strategy&alias=a"},
                {6, "", MainActivity.class, null},
                {7, "", MsgListActivity.class, null}};
        for (Object[] c : cases) {
            String id = run + "-" + c[0];
            Intent opened = openFromPush("{\"id\":\"" + id + "\",\"pageType\":" + c[0]
                    + (((String) c[1]).isEmpty() ? "" : "," + c[1]) + "}");
            assertEquals("page type " + c[0], ((Class<?>) c[2]).getName(), opened.getComponent().getClassName());
            assertEquals("page type " + c[0], PushActionHandler.PUSH_SOURCE, opened.getStringExtra("from"));
            if (c[3] != null) {
                assertEquals(c[3], opened.getStringExtra("url"));
            }
            driver.until("the ack of page type " + c[0], () -> acked(id));
        }
    }

    @Test
    public void aStrategyPushWithoutItsGameOpensNothingAndIsNotAcked() throws Exception {
        String id = "t" + System.nanoTime();
        String opened = "t" + System.nanoTime();
        launch(EntranceActivity.class, new Intent().putExtra("pushaction",
                "{\"id\":\"" + id + "\",\"pageType\":5,\"dataId\":\"12\"}"));
        launch(EntranceActivity.class, new Intent().putExtra("pushaction",
                "{\"id\":\"" + opened + "\",\"pageType\":6}"));
        driver.until("the next push's ack", () -> acked(opened));

        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        assertFalse(acked(id));
    }

    @Test
    public void theServersPageForTheChannelOpensOnceTheMainDataLoaded() throws Exception {
        String channel = "push-test-" + System.nanoTime();
        String id = "t" + System.nanoTime();
        api("POST", "/__stub/specifiedPages", "channel=" + channel + "&pages="
                + URLEncoder.encode("[{\"id\":\"" + id + "\",\"pageType\":7}]", "UTF-8"));
        setChannel(channel);
        Intent downloads = new Intent(driver.app, FileDownloadService.SeparateProcessService.class);
        shadowOf(driver.app).setComponentNameAndServiceForBindService(downloads.getComponent(),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(downloads));

        launch(MainActivity.class, new Intent());
        driver.until("the server's page to open", () -> {
            Intent next = shadowOf(driver.app).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MsgListActivity.class.getName());
        });
        driver.until("its ack", () -> acked(id));
        assertTrue(SettingsPrefs.isOpenPageByChannel());
    }

    private Intent openFromPush(String payload) {
        launch(EntranceActivity.class, new Intent().putExtra("pushaction", payload));
        return nextStartedActivity();
    }

    private void launch(Class<? extends Activity> type, Intent intent) {
        Robolectric.buildActivity(type, intent.setClass(driver.app, type)).setup();
    }

    private Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        driver.until("a started activity", () -> (next[0] = shadowOf(driver.app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void setChannel(String channel) throws ReflectiveOperationException {
        Field cache = AppConstants.class.getDeclaredField("channelCache");
        cache.setAccessible(true);
        cache.set(null, channel);
    }

    /** Whether the API stand-in got push/click for this message id. */
    static boolean acked(String messageId) {
        try {
            JSONArray clicked = new JSONObject(api("GET", "/__stub/push", null)).getJSONArray("clicked");
            return clicked.toString().contains("\"" + messageId + "\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The push tokens the API stand-in got through pushAccess/add, by device id. */
    static JSONObject registeredTokens() throws Exception {
        return new JSONObject(api("GET", "/__stub/push", null)).getJSONObject("tokens");
    }

    private static String api(String method, String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://games.example" + path).openConnection();
        conn.setRequestMethod(method);
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (conn.getResponseCode() != 200) {
            throw new IllegalStateException(method + " " + path + ": " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }
}
