package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the push servers of the own push SDK (com.evrovan.udp.push):
 * - config.push.example: /config/pushserver.do answers this server's TCP address, /config/sdk the SDK limits;
 * - pull.push.example: the reports /report/log.do, /report/push_operation.do (multipart), /report/consumption;
 * - config.push-service.example: tags /internal/tag/custom/{add,remove,clear,get,list} (sig checked);
 * - a TCP push server on a free loopback port: frames of a 2-byte big-endian length (body + 2), a flag byte and a
 *   command byte, JSON bodies. Login 11 (sig checked with the app key) answers result 20 with a client id, bind 12
 *   and unbind 18 answer result 20, ping 1 is answered with a ping; active 13, inactive 17, receipts 15, acks 16
 *   and data 21 are recorded. Push messages 14 go out on request.
 * For tests and people (on config.push.example): POST /__stub/push with clientid (default: the last one logged
 * in), type 0 (pass-through, payload) or 1 (notification: data JSON, or title/text/url), optional id (an id sent
 * before goes again with a higher send count), appid and msg_key; GET /__stub/push/state shows clients and reports.
 */
public class PushServer implements StubServer.Route {
    private static final Map<Long, String> APP_KEYS = Map.of(1001L, "gamebox");
    private static final String HEARTBEAT_SECONDS = "300";
    private static final long HOSTS_VALID_MS = 24L * 3600 * 1000;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ServerSocket serverSocket;
    /** Devices by client id; a device keeps its client id across logins (keyed by udid). */
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Map<String, String> clientIdsByUdid = new HashMap<>();
    private final Map<String, List<JsonObject>> reports = new LinkedHashMap<>();
    private final Map<String, Set<String>> tags = new LinkedHashMap<>();
    private String lastLogin;
    private int nextClient = 1;
    private long nextMessage = 1;

    private static final class Client {
        final String clientId;
        final String udid;
        JsonObject login;
        long appId;
        int logins;
        int pings;
        Session session;
        final Map<String, JsonObject> bindings = new LinkedHashMap<>();
        final List<JsonObject> activity = new ArrayList<>();
        final List<String> receipts = new ArrayList<>();
        final List<JsonObject> acks = new ArrayList<>();
        final List<JsonObject> sent = new ArrayList<>();
        final List<String> data = new ArrayList<>();

        Client(String clientId, String udid) {
            this.clientId = clientId;
            this.udid = udid;
        }
    }

    /** One TCP connection. */
    private final class Session extends Thread {
        final Socket socket;
        final OutputStream out;
        Client client;

        Session(Socket socket) throws IOException {
            super("push-session-" + socket.getPort());
            this.socket = socket;
            this.out = socket.getOutputStream();
            setDaemon(true);
        }

        @Override
        public void run() {
            try (Socket ignored = socket) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] header = new byte[4];
                    in.readFully(header);
                    int length = ((header[0] & 0xff) << 8) | (header[1] & 0xff);
                    byte[] body = new byte[Math.max(0, length - 2)];
                    in.readFully(body);
                    received(this, header[3] & 0xff, body);
                }
            } catch (IOException e) {
                closed(this);
            }
        }

        void send(int command, String body) {
            byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[data.length + 4];
            frame[0] = (byte) ((data.length + 2) >> 8);
            frame[1] = (byte) (data.length + 2);
            frame[2] = 0x01;
            frame[3] = (byte) command;
            System.arraycopy(data, 0, frame, 4, data.length);
            try {
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                closed(this);
            }
        }
    }

    public PushServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    new Session(serverSocket.accept()).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("push server on " + address());
    }

    String address() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    // ---- TCP -----------------------------------------------------------------------------------------------

    private synchronized void received(Session session, int command, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        Client client = session.client;
        switch (command) {
            case 1:
                if (client != null) {
                    client.pings++;
                }
                session.send(1, null);
                break;
            case 11:
                login(session, json(text));
                break;
            case 12:
                bind(session, json(text));
                break;
            case 13:
            case 17:
                if (client != null) {
                    JsonObject entry = json(text);
                    entry.addProperty("command", command == 13 ? "active" : "inactive");
                    entry.addProperty("sig_ok", sigOk(entry));
                    client.activity.add(entry);
                }
                break;
            case 18:
                unbind(session, json(text));
                break;
            case 15:
                if (client != null) {
                    client.receipts.add(str(json(text), "id"));
                }
                break;
            case 16:
                if (client != null) {
                    client.acks.add(json(text));
                }
                break;
            case 19:
                if (client != null) {
                    client.session = null;
                }
                session.client = null;
                break;
            case 21:
                if (client != null) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : body) {
                        hex.append(String.format("%02x", b & 0xff));
                    }
                    client.data.add(hex.toString());
                }
                break;
            default:
                break;
        }
    }

    private synchronized void closed(Session session) {
        if (session.client != null && session.client.session == session) {
            session.client.session = null;
        }
        try {
            session.socket.close();
        } catch (IOException ignored) {
        }
    }

    private void login(Session session, JsonObject body) {
        long appId = longOf(body, "appid");
        String udid = str(body, "udid");
        JsonObject result = result("login", appId);
        if (!APP_KEYS.containsKey(appId)) {
            result.addProperty("code", "1001");
            result.addProperty("msg", "app not found");
        } else if (!sigOk(body) || udid.isEmpty()) {
            result.addProperty("code", "1010");
            result.addProperty("msg", "sig error");
        } else {
            String clientId = clientIdsByUdid.computeIfAbsent(udid, u -> String.format("%016d", nextClient++));
            Client client = clients.computeIfAbsent(clientId, id -> new Client(id, udid));
            if (client.session != null && client.session != session) {
                Session old = client.session;
                old.client = null;
                try {
                    old.socket.close();
                } catch (IOException ignored) {
                }
            }
            client.login = body;
            client.appId = appId;
            client.logins++;
            client.session = session;
            session.client = client;
            lastLogin = clientId;
            result.addProperty("code", "200");
            result.addProperty("msg", "login ok");
            result.addProperty("clientid", clientId);
            result.addProperty("udid", udid);
            result.addProperty("heartbeat_time", HEARTBEAT_SECONDS);
            result.addProperty("sleep_time", "0");
        }
        session.send(20, gson.toJson(result));
    }

    private void bind(Session session, JsonObject body) {
        long appId = longOf(body, "appid");
        JsonObject result = result("bind", appId);
        Client client = session.client;
        if (client == null) {
            result.addProperty("code", "1012");
            result.addProperty("msg", "not logged in");
        } else if (!APP_KEYS.containsKey(appId)) {
            result.addProperty("code", "1001");
            result.addProperty("msg", "app not found");
        } else if (!sigOk(body)) {
            result.addProperty("code", "1010");
            result.addProperty("msg", "sig error");
        } else {
            client.bindings.put(str(body, "package"), body);
            result.addProperty("code", "200");
            result.addProperty("msg", "bind ok");
            result.addProperty("clientid", client.clientId);
        }
        session.send(20, gson.toJson(result));
    }

    private void unbind(Session session, JsonObject body) {
        long appId = longOf(body, "appid");
        JsonObject result = result("unbind", appId);
        Client client = session.client;
        if (client == null || !sigOk(body)) {
            result.addProperty("code", client == null ? "1012" : "1010");
            result.addProperty("msg", client == null ? "not logged in" : "sig error");
        } else {
            client.bindings.remove(str(body, "package"));
            result.addProperty("code", "200");
            result.addProperty("msg", "unbind ok");
            result.addProperty("clientid", client.clientId);
        }
        session.send(20, gson.toJson(result));
    }

    private static JsonObject result(String op, long appId) {
        JsonObject result = new JsonObject();
        result.addProperty("op", op);
        result.addProperty("appid", String.valueOf(appId));
        return result;
    }

    /** Sends one push message (command 14); returns what was sent, or null when the client is not connected. */
    private synchronized JsonObject push(Map<String, String> p) {
        Client client = clients.get(p.getOrDefault("clientid", lastLogin == null ? "" : lastLogin));
        if (client == null || client.session == null) {
            return null;
        }
        String type = p.getOrDefault("type", "0");
        String id = p.containsKey("id") ? p.get("id") : String.valueOf(nextMessage++);
        int sends = 1;
        for (JsonObject sent : client.sent) {
            if (id.equals(str(sent, "id"))) {
                sends++;
            }
        }
        String data = p.get("data");
        if (data == null && "1".equals(type)) {
            JsonObject notification = new JsonObject();
            notification.addProperty("title", p.getOrDefault("title", ""));
            notification.addProperty("text", p.getOrDefault("text", ""));
            notification.addProperty("url", p.getOrDefault("url", ""));
            data = gson.toJson(notification);
        }
        JsonObject message = new JsonObject();
        message.addProperty("clientid", client.clientId);
        message.addProperty("appid", p.getOrDefault("appid", String.valueOf(client.appId)));
        message.addProperty("id", id);
        message.addProperty("data", data == null ? "" : data);
        message.addProperty("payload", p.getOrDefault("payload", ""));
        message.addProperty("stamp", String.valueOf(System.currentTimeMillis()));
        message.addProperty("message_type", type);
        message.addProperty("msg_key", p.getOrDefault("msg_key", id.matches("\\d{1,9}") ? id : String.valueOf(id.hashCode() & 0x7fffffff)));
        message.addProperty("st", String.valueOf(sends));
        client.session.send(14, gson.toJson(message));
        client.sent.add(message);
        return message;
    }

    // ---- HTTP ----------------------------------------------------------------------------------------------

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String key = r.host + r.path;
        switch (key) {
            case "config.push.example/config/pushserver.do":
                record("pushserver", r);
                JsonObject hosts = new JsonObject();
                hosts.addProperty("time_interval", String.valueOf(HOSTS_VALID_MS));
                JsonArray array = new JsonArray();
                array.add(address());
                hosts.add("array", array);
                JsonObject reply = new JsonObject();
                reply.addProperty("code", "200");
                reply.addProperty("msg", "ok");
                reply.add("data", hosts);
                r.sendJson(gson.toJson(reply));
                return;
            case "config.push.example/config/sdk":
                record("sdk", r);
                r.sendJson("{\"code\":200,\"request_cycle\":" + HOSTS_VALID_MS + ",\"sleep_cycle\":10,"
                        + "\"sleep_mobile_limit\":5,\"sleep_wifi_limit\":10,"
                        + "\"netflow_http_mobile_limit\":2000000,\"netflow_http_wifi_limit\":10000000,"
                        + "\"netflow_tcp_mobile_limit\":2000000,\"netflow_tcp_wifi_limit\":10000000}");
                return;
            case "config.push.example/__stub/push": {
                JsonObject sent = push(r.params);
                if (sent == null) {
                    r.send(404, "application/json; charset=utf-8",
                            "{\"code\":\"404\",\"msg\":\"client not connected\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    r.sendJson(gson.toJson(sent));
                }
                return;
            }
            case "config.push.example/__stub/push/state":
                r.sendJson(state());
                return;
            case "pull.push.example/report/log.do":
            case "pull.push.example/report/consumption":
                record(r.path.substring(r.path.lastIndexOf('/') + 1), r);
                r.sendJson("{\"code\":\"200\",\"msg\":\"ok\"}");
                return;
            case "pull.push.example/report/push_operation.do":
                recordMultipart(r);
                r.sendJson("{\"code\":\"200\",\"msg\":\"ok\"}");
                return;
            default:
                break;
        }
        if (r.host.equals("config.push-service.example") && r.path.startsWith("/internal/tag/custom/")) {
            r.sendJson(tag(r, r.path.substring("/internal/tag/custom/".length())));
        } else {
            r.send(404, "text/plain; charset=utf-8", ("not found: " + key).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String tag(StubServer.Request r, String op) {
        JsonObject signed = new JsonObject();
        for (String name : new String[]{"appid", "clientid", "tag"}) {
            if (r.param(name) != null) {
                signed.addProperty(name, r.param(name));
            }
        }
        signed.addProperty("sig", r.param("sig", ""));
        JsonObject reply = new JsonObject();
        long appId = longOf(signed, "appid");
        if (!APP_KEYS.containsKey(appId)) {
            reply.addProperty("code", 1000);
            reply.addProperty("msg", "应用不存在");
            return gson.toJson(reply);
        }
        if (!sigOk(signed)) {
            reply.addProperty("code", 1010);
            reply.addProperty("msg", "sig计算错误");
            return gson.toJson(reply);
        }
        Set<String> all = new LinkedHashSet<>();
        if (op.equals("list")) {
            tags.forEach((k, v) -> {
                if (k.startsWith(appId + "/")) {
                    all.addAll(v);
                }
            });
        } else {
            String clientId = r.param("clientid", "");
            if (clientId.isEmpty()) {
                reply.addProperty("code", 1012);
                reply.addProperty("msg", "客户端clientid为空");
                return gson.toJson(reply);
            }
            Set<String> own = tags.computeIfAbsent(appId + "/" + clientId, k -> new LinkedHashSet<>());
            List<String> given = r.param("tag") == null ? List.of() : List.of(r.param("tag").split(","));
            switch (op) {
                case "add": own.addAll(given); break;
                case "remove": own.removeAll(given); break;
                case "clear": own.clear(); break;
                case "get": break;
                default:
                    reply.addProperty("code", 404);
                    reply.addProperty("msg", "unknown operation " + op);
                    return gson.toJson(reply);
            }
            all.addAll(own);
        }
        reply.addProperty("code", 200);
        reply.addProperty("msg", "ok");
        reply.add("data", gson.toJsonTree(all));
        return gson.toJson(reply);
    }

    private synchronized void record(String name, StubServer.Request r) {
        JsonObject entry = new JsonObject();
        r.params.forEach(entry::addProperty);
        String agent = r.exchange.getRequestHeaders().getFirst("user-agent");
        if (agent != null) {
            entry.addProperty("user-agent", agent);
        }
        reports.computeIfAbsent(name, k -> new ArrayList<>()).add(entry);
    }

    /** Keeps each part of a multipart upload: its name, file name and text. */
    private synchronized void recordMultipart(StubServer.Request r) {
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject entry = new JsonObject();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at >= 0) {
            String body = new String(r.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + type.substring(at + "boundary=".length()))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String name = between(headers, "name=\"");
                String content = part.substring(split + 4).replaceAll("\r\n$", "");
                JsonObject value = new JsonObject();
                value.addProperty("filename", between(headers, "filename=\""));
                value.addProperty("text", new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                entry.add(name, value);
            }
        }
        reports.computeIfAbsent("push_operation.do", k -> new ArrayList<>()).add(entry);
    }

    private synchronized String state() {
        JsonObject state = new JsonObject();
        state.addProperty("address", address());
        JsonArray list = new JsonArray();
        for (Client client : clients.values()) {
            JsonObject c = new JsonObject();
            c.addProperty("clientid", client.clientId);
            c.addProperty("udid", client.udid);
            c.addProperty("appid", client.appId);
            c.addProperty("connected", client.session != null);
            c.addProperty("logins", client.logins);
            c.addProperty("pings", client.pings);
            c.add("login", client.login);
            c.add("bindings", gson.toJsonTree(client.bindings.values()));
            c.add("activity", gson.toJsonTree(client.activity));
            c.add("receipts", gson.toJsonTree(client.receipts));
            c.add("acks", gson.toJsonTree(client.acks));
            c.add("sent", gson.toJsonTree(client.sent));
            c.add("data", gson.toJsonTree(client.data));
            list.add(c);
        }
        state.add("clients", list);
        state.add("reports", gson.toJsonTree(reports));
        state.add("tags", gson.toJsonTree(tags));
        return gson.toJson(state);
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    /** The SDK's sig: MD5 hex of "name=value&" for every field but sig in name order, then the app key. */
    private static boolean sigOk(JsonObject body) {
        String key = APP_KEYS.get(longOf(body, "appid"));
        if (key == null || !body.has("sig")) {
            return false;
        }
        Map<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().equals("sig") && !field.getValue().isJsonNull()) {
                JsonElement value = field.getValue();
                fields.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        StringBuilder text = new StringBuilder();
        fields.forEach((name, value) -> text.append(name).append('=').append(value).append('&'));
        text.append(key);
        return md5(text.toString()).equals(str(body, "sig"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(String text) {
        try {
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            JsonObject raw = new JsonObject();
            raw.addProperty("raw", text);
            return raw;
        }
    }

    private static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static long longOf(JsonObject json, String name) {
        try {
            return Long.parseLong(str(json, name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = text.indexOf('"', from);
        return to < 0 ? text.substring(from) : text.substring(from, to);
    }
}
