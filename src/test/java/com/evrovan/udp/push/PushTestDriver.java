package com.evrovan.udp.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.belnenix.client.core.MixPushIntentService;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.yhgamebox.push.PushReceiveService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the push SDK under Robolectric against the push stand-in: services the app starts (PushService,
 * SGPushMessageService, the app's PushReceiveService and PushIntentService) are created and given their intents
 * as Android would, the main looper is idled, and the stand-in's control endpoints are called.
 * The SDK keeps process singletons; a new driver clears them so each test is a fresh process.
 */
public final class PushTestDriver {
    private static final String[] SINGLETONS = {
            "com.evrovan.udp.push.PushSDK", "com.evrovan.udp.push.connection.ConnectionManager",
            "com.evrovan.udp.push.storage2.AssistPrefs", "com.evrovan.udp.push.storage2.HostPrefs",
            "com.evrovan.udp.push.storage2.LimitPrefs", "com.evrovan.udp.push.storage2.TrafficManager",
            "com.evrovan.udp.push.storage2.NetflowStore", "com.evrovan.udp.push.storage.DatabaseManager",
            "com.evrovan.udp.push.storage.MessageDeduplicator", "com.evrovan.udp.push.notification.SGNotificationManager",
            "com.evrovan.udp.push.statistics.LbsStatistics", "com.evrovan.udp.push.statistics.ActiveStatistics",
            "com.evrovan.udp.push.statistics.NetDetectionManager", "com.evrovan.udp.push.exception.CrashHandler"};

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Every intent handed to a service, in order. */
    public final List<Intent> delivered = new ArrayList<>();
    private int startId;

    public PushTestDriver() {
        StubServer.ensureRunning();
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app (main looper, started services) until the condition holds; fails after 20 s. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            run();
            if (condition.getAsBoolean()) {
                run();
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = serviceClass(intent);
            if (type == null) {
                continue;
            }
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> controller = services.computeIfAbsent(type,
                    t -> Robolectric.buildService((Class<? extends Service>) t, null).create());
            delivered.add(intent);
            controller.withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Class<?> serviceClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            boolean push = type == PushService.class || type == SGPushMessageService.class
                    || type == PushReceiveService.class || MixPushIntentService.class.isAssignableFrom(type);
            return push ? type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Runs the app's start until the bind reached the app; returns the client id the SDK saved. */
    public String loggedIn() {
        until("login and bind", () -> !delivered(PushReceiveService.class,
                "com.evrovan.pushservice.action.bind.RECEIVE").isEmpty());
        return PushApi.getToken(app);
    }

    /** The intents with this action that reached a service of this class. */
    public List<Intent> delivered(Class<?> service, String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : delivered) {
            if (intent.getComponent().getClassName().equals(service.getName()) && action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Closes the SDK's connection and stops its service thread (PushService.onDestroy would end the process). */
    public void close() {
        ConnectionManager.getInstance(app).disconnect();
        ServiceController<? extends Service> push = services.get(PushService.class);
        if (push != null) {
            ((PushService) push.get()).releaseHandler();
        }
    }

    /** The stand-in's state: clients, the requests it got on its HTTP endpoints, tags. */
    public static String state() throws Exception {
        return http("GET", "/__stub/push/state", null);
    }

    /** The stand-in's view of one client (null when it never logged in). */
    public static JSONObject serverClient(String clientId) throws Exception {
        JSONArray clients = new JSONObject(state()).getJSONArray("clients");
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).getString("clientid").equals(clientId)) {
                return clients.getJSONObject(i);
            }
        }
        return null;
    }

    /** Has the stand-in send a push message (name, value pairs as /__stub/push takes them); returns it. */
    public static JSONObject push(String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return new JSONObject(http("POST", "/__stub/push", form.toString()));
    }

    private static String http(String method, String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://config.push.example" + path).openConnection();
        conn.setRequestMethod(method);
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            if (status != 200) {
                throw new IllegalStateException(method + " " + path + ": " + status + " " + body);
            }
            return body.toString("UTF-8");
        }
    }
}
