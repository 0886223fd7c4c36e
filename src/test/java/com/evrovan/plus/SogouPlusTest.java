package com.evrovan.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.plus.model.InvalidAppException;
import com.evrovan.plus.report.DeviceIdProvider;
import com.evrovan.plus.report.HttpClient;
import com.evrovan.plus.report.RealTimeReporter;
import com.evrovan.plus.report.SessionFlusher;
import com.evrovan.plus.util.PrefUtil;
import com.evrovan.plus.util.TaskRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * The analytics SDK as the app runs it, against the analytics stand-in (stubserver.AnalyticsApi).
 */
@RunWith(RobolectricTestRunner.class)
public class SogouPlusTest {
    private static final String SERVER = "https://api.analytics.example";

    @BeforeClass
    public static void startServers() {
        StubServer.ensureRunning();
    }

    /**
     * Robolectric keeps statics between the app starts of one JVM, where a device starts a fresh process: the
     * SDK's queued work is let finish, then its process-wide state is set back to before its first call.
     */
    @Before
    public void freshProcess() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        TaskRunner.post(drained::countDown);
        assertTrue(drained.await(30, TimeUnit.SECONDS));
        set(SogouPlus.class, "initialized", false);
        set(SogouPlus.class, "activityHooksRegistered", false);
        set(SogouPlus.class, "userId", null);
        set(SogouPlus.class, "sgId", null);
        for (String name : new String[]{"eventCountEndTime", "lastActiveTime", "activeWindowEnd"}) {
            set(RealTimeReporter.class, name, 0L);
        }
        for (Class<?> type : new Class<?>[]{RealTimeReporter.class, DeviceIdProvider.class, SessionFlusher.class,
                HttpClient.class}) {
            set(type, "instance", null);
        }
        // The device's udId and token (static in the reporters' base class), else an earlier app start's udId
        // would match that start's events at the server.
        set(DeviceIdProvider.class.getSuperclass(), "udId", null);
        set(DeviceIdProvider.class.getSuperclass(), "token", null);
    }

    @Test
    public void appStartSignsUpAndItsSessionAndPageViewReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(first, launcher).setup();

        JsonObject pageView = awaitEvent("the page view", e -> type(e) == 2);
        assertEquals(first.getName(), data(pageView).get("page").getAsString());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                pageView.get("appVer").getAsString());
        assertEquals("1001", pageView.get("appId").getAsString());
        JsonObject session = awaitEvent("the session start", e -> type(e) == 0);
        assertEquals(pageView.get("ts").getAsLong(), data(session).get("start").getAsLong());
    }

    @Test
    public void expiredTokenMakesItSignInAgainAndResendTheEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SogouPlus.onEvent(app, "app_opened", new HashMap<>());
        String udId = awaitEvent("the first event", e -> type(e) == 10).get("udId").getAsString();
        String token = PrefUtil.getString(app, "sogouplus_token", "");
        call("POST", "/__stub/expire-tokens");

        Map<String, String> attribs = new HashMap<>();
        attribs.put("gameId", "102");
        SogouPlus.onEvent(app, "game_shared", attribs);
        JsonObject event = awaitEvent("the event after the token expired",
                e -> type(e) == 10 && data(e).get("id").getAsString().equals("game_shared"));
        assertEquals("signed in again with the same device", udId, event.get("udId").getAsString());
        assertEquals("102", data(event).getAsJsonObject("attribs").get("gameId").getAsString());
        assertNotEquals(token, PrefUtil.getString(app, "sogouplus_token", ""));
    }

    @Test
    public void unknownAppIsRefusedAndGetsNoDeviceId() {
        SogouPlus.setAppId("1002");
        try {
            SogouPlus.requestUdId(RuntimeEnvironment.getApplication());
            fail("signup of an unknown app accepted");
        } catch (InvalidAppException expected) {
        }
        assertTrue(TextUtils.isEmpty(SogouPlus.getUdId()));
    }

    private static int type(JsonObject event) {
        return event.get("type").getAsInt();
    }

    private static JsonObject data(JsonObject event) {
        return event.getAsJsonObject("data");
    }

    /** An event the stand-in received from this app start's device (SogouPlus's current udId). */
    private static JsonObject awaitEvent(String what, Predicate<JsonObject> match) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String udId = SogouPlus.getUdId();
            if (!TextUtils.isEmpty(udId)) {
                JsonArray events = new JsonParser().parse(call("GET", "/__stub/events")).getAsJsonObject()
                        .getAsJsonArray("data");
                for (JsonElement element : events) {
                    JsonObject event = element.getAsJsonObject();
                    if (udId.equals(event.get("udId").getAsString()) && match.test(event)) {
                        return event;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static String call(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
