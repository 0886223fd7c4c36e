package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (API, pages, pingback, passport, pay, push config, analytics).
 * One process listens on 127.0.0.1 ports 80 and 443 (TLS with the build's self-signed keystore) and routes
 * each request by its Host header; the hosts file stubs/hosts points the host names at this machine.
 * Run alone: see README ("Stand-in servers").
 */
public class StubServer {

    /** Handles the requests of one host. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();

    public static void route(String host, Route route) {
        ROUTES.put(host, route);
    }

    public static void main(String[] args) throws Exception {
        File base = new File(args.length > 0 ? args[0] : "stubs");
        File keystore = new File(args.length > 1 ? args[1] : "target/stub-tls.p12");
        register(base);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
        http.createContext("/", StubServer::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        https.createContext("/", StubServer::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("stub server ready");
    }

    private static void register(File base) throws IOException {
        GamesApi games = new GamesApi(new File(base, "server/data"));
        route("games.example", games);
        route("h5.example", games);
        route("data.example", games);
        route("corp.example", games);
        route("pb.pingback.example", games);
        PushServer push = new PushServer();
        route("config.push.example", push);
        route("pull.push.example", push);
        route("config.push-service.example", push);
        PassportApi passport = new PassportApi();
        route("account.passport.example", passport);
        route("account.xiaomi.com", passport);
        PayApi pay = new PayApi(new File(base, "server/data"));
        route("cash.example", pay);
        route("test.cash.example", pay);
        route("api.analytics.example", new AnalyticsApi());
    }

    /** Starts the server in its own process unless one already answers on port 80; it ends with this JVM. */
    public static synchronized void ensureRunning() {
        if (listening()) {
            return;
        }
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    StubServer.class.getName(), "stubs", "target/stub-tls.p12");
            builder.redirectErrorStream(true);
            builder.redirectOutput(new File("target/stub-server.log"));
            final Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 200 && !listening(); i++) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("stub server exited, see target/stub-server.log");
                }
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            Route route = ROUTES.get(host);
            Request request = new Request(exchange, host);
            if (route == null) {
                request.send(404, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                route.handle(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** One request: path, query and form parameters, body; and the reply. */
    public static class Request {
        public final HttpExchange exchange;
        public final String host;
        public final String method;
        public final String path;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange, String host) throws IOException {
            this.exchange = exchange;
            this.host = host;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.body = readAll(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void sendJson(String json) throws IOException {
            send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
