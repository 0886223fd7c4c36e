package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the analytics server (https://api.analytics.example) of the SDK com.evrovan.plus. All state is kept in
 * memory. Every reply is JSON {"error": text or null, "data": ...}; the client judges it by the HTTP status.
 * <ul>
 * <li>POST /api/v1/signup?appId&amp;channel&amp;osName&amp;appVer&amp;sdk&amp;ts[&amp;uid&amp;sgId], body = the device
 * JSON: registers the device, data = {"udId", "token"}. 403 for an app other than {@link #APPS}, 400 without a
 * channel or a JSON object body.</li>
 * <li>POST /api/v1/signin, the same plus udId: a new token for a device of that app; 404 for an unknown udId.</li>
 * <li>POST /api/v1/events?appId&amp;udId&amp;token, body = JSON array of {type, ts, appVer, data}: kept. 404 for an
 * unknown udId, 401 for a token that is not the device's current one, 400 for a body that is not an array.</li>
 * </ul>
 * For tests and people: GET /__stub/events lists the events received, each with its udId and appId added;
 * POST /__stub/expire-tokens makes every issued token stale, so the next event post is answered 401.
 */
public class AnalyticsApi implements StubServer.Route {
    static final Set<String> APPS = Set.of("1001");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, Device> devices = new HashMap<>();
    private final JsonArray events = new JsonArray();

    private static final class Device {
        final String appId;
        String token;

        Device(String appId) {
            this.appId = appId;
        }
    }

    @Override
    public synchronized void handle(StubServer.Request r) throws IOException {
        String appId = r.param("appId", "");
        if (r.path.equals("/__stub/events")) {
            reply(r, 200, null, events);
        } else if (r.path.equals("/__stub/expire-tokens") && r.method.equals("POST")) {
            for (Device device : devices.values()) {
                device.token = null;
            }
            reply(r, 200, null, devices.size());
        } else if (!r.method.equals("POST") || !r.path.matches("/api/v1/(signup|signin|events)")) {
            reply(r, 404, "no such call: " + r.method + " " + r.path, null);
        } else if (!APPS.contains(appId)) {
            reply(r, 403, "unknown app: " + appId, null);
        } else if (r.path.equals("/api/v1/signup")) {
            JsonElement info = parse(r);
            if (info == null || !info.isJsonObject() || r.param("channel", "").isEmpty()) {
                reply(r, 400, "channel and device info required", null);
                return;
            }
            String udId = UUID.randomUUID().toString();
            Device device = new Device(appId);
            devices.put(udId, device);
            replyToken(r, udId, device);
        } else {
            String udId = r.param("udId", "");
            Device device = devices.get(udId);
            if (device == null || !device.appId.equals(appId)) {
                reply(r, 404, "unknown udId: " + udId, null);
            } else if (r.path.equals("/api/v1/signin")) {
                replyToken(r, udId, device);
            } else if (device.token == null || !device.token.equals(r.param("token"))) {
                reply(r, 401, "token expired or invalid", null);
            } else {
                receive(r, udId, appId);
            }
        }
    }

    private void receive(StubServer.Request r, String udId, String appId) throws IOException {
        JsonElement body = parse(r);
        if (body == null || !body.isJsonArray()) {
            reply(r, 400, "a JSON array of events required", null);
            return;
        }
        int kept = 0;
        for (JsonElement event : body.getAsJsonArray()) {
            if (event.isJsonObject()) {
                JsonObject copy = event.getAsJsonObject().deepCopy();
                copy.addProperty("udId", udId);
                copy.addProperty("appId", appId);
                events.add(copy);
                kept++;
            }
        }
        reply(r, 200, null, kept);
    }

    private void replyToken(StubServer.Request r, String udId, Device device) throws IOException {
        device.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject data = new JsonObject();
        data.addProperty("udId", udId);
        data.addProperty("token", device.token);
        reply(r, 200, null, data);
    }

    private static JsonElement parse(StubServer.Request r) {
        try {
            return new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void reply(StubServer.Request r, int status, String error, Object data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.add("data", gson.toJsonTree(data));
        r.send(status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }
}
