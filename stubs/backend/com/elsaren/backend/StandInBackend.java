/*
 * Stand-in for the betting backend, which cannot be had here. A small HTTP server on a free loopback
 * port that the tests (and the start command) run: it answers every call the app and its SDK make, in
 * the envelopes they accept, with its data and state kept in memory. It is no rebuilt backend: no odds
 * engine and no settlement, just enough that each call's result follows from its input (a placed bet
 * appears in the history and moves the balance, a ticket comment appears when the ticket is loaded
 * again, a client who signs up can sign in with the issued login and password).
 *
 * Use: new StandInBackend().start(); give the app configJson() as its stored config (HostCatalog
 * setConfig + save); the same config is served, encrypted, at baseUrl() + CONFIG_PATH. stop() at the end.
 * Every server key of the config points here; the areas live in LineData, Stats, Accounts, Bets,
 * Payments and Support.
 */
package com.elsaren.backend;

import com.elsaren.util.EncryptionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInBackend {

    /** How a failing server key answers: not at all (connection closed) or with HTTP 500. */
    public enum Failure { NONE, HTTP_500, CLOSE }

    public static final String CONFIG_PATH = "/config/config.json";
    public static final String CONFIG_TEST_PATH = "/config/config_test.json";
    public static final String UPDATE_PATH = "/update.json";
    public static final String APK_PATH = "/download/app.apk";
    public static final String[] SERVER_KEYS = {"mobile", "js", "js_phone_line", "stats", "payment", "reg",
            "reg_tsupis", "addresses", "express_builder"};

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    final Gson gson = new Gson();
    final LineData line = new LineData(this);
    final Stats stats = new Stats();
    final Accounts accounts = new Accounts(this);
    final Bets bets = new Bets(this);
    final Payments payments = new Payments(this);
    final Support support = new Support(this);

    private final List<Object[]> routes = new ArrayList<>();
    private final List<String[]> received = new ArrayList<>();
    private final Map<String, Failure> hostFailures = new HashMap<>();
    private volatile Failure failure = Failure.NONE;
    private int latestVersion = 469;
    private final List<Integer> unsupportedVersions = new ArrayList<>();
    private boolean readyBet = true, expressConstructor = true;
    private String proxyScheme = "direct";
    private final List<String> proxyHosts = new ArrayList<>();
    private HttpServer server;
    private ServerSocket front;
    private ExecutorService executor;

    public StandInBackend() {
        route("GET " + CONFIG_PATH, c -> text("text/plain", encryptedConfig()));
        route("GET " + CONFIG_TEST_PATH, c -> text("text/plain", encryptedConfig()));
        route("GET " + UPDATE_PATH, c -> updateInfo());
        route("GET " + APK_PATH, c -> bytes("application/vnd.android.package-archive", emptyZip()));
        line.routes();
        stats.routes(this);
        accounts.routes();
        bets.routes();
        payments.routes();
        support.routes();
    }

    // ---- lifecycle ----

    public synchronized StandInBackend start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        front = new ServerSocket(0, 50, loopback);
        int internalPort = server.getAddress().getPort();
        executor.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    executor.execute(() -> relay(client, internalPort));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                front.close();
            } catch (IOException ignored) {
                // already closed
            }
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * The JDK's HttpServer refuses request targets that start with "//", which the app's
     * GenericHttpRequest sends. Calls come in here first: the request line's leading slashes are
     * folded, "Connection: close" keeps it to one request per connection, and the rest is passed on.
     */
    private void relay(Socket client, int internalPort) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), internalPort)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, last = 0;
            while (last != 0x0d0a0d0a && (b = in.read()) != -1) {
                head.write(b);
                last = (last << 8) | b;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            if (lines.length == 0 || lines[0].isEmpty()) return;
            String[] request = lines[0].split(" ", 3);
            if (request.length == 3) lines[0] = request[0] + " " + request[1].replaceFirst("^/{2,}", "/") + " " + request[2];
            StringBuilder rewritten = new StringBuilder(lines[0]).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].toLowerCase().startsWith("connection:")) rewritten.append(lines[i]).append("\r\n");
            }
            rewritten.append("Connection: close\r\n\r\n");
            OutputStream toServer = upstream.getOutputStream();
            toServer.write(rewritten.toString().getBytes(StandardCharsets.ISO_8859_1));
            toServer.flush();
            executor.execute(() -> {
                try {
                    in.transferTo(toServer);
                } catch (IOException ignored) {
                    // the exchange is over
                }
            });
            upstream.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    // ---- test controls ----

    /** Makes every call fail the given way (NONE restores normal answers). */
    public void setFailure(Failure failure) {
        this.failure = failure;
    }

    /** Makes the calls sent to one host name (as in the config's host url, e.g. "localhost") fail. */
    public synchronized void setFailure(String host, Failure failure) {
        hostFailures.put(host, failure);
    }

    /** Version code offered by update.json (469, the app's own, means no update). */
    public synchronized void setLatestVersion(int versionCode) {
        latestVersion = versionCode;
    }

    /** Version codes update.json lists as unsupported (none by default). */
    public synchronized void setUnsupportedVersions(Integer... versionCodes) {
        unsupportedVersions.clear();
        unsupportedVersions.addAll(Arrays.asList(versionCodes));
    }

    /**
     * The config's proxies: scheme (http, socks, direct) and host names, all on this stand-in's port,
     * where it answers proxied (absolute-URI) requests as its own.
     */
    public synchronized void setProxies(String scheme, String... hosts) {
        proxyScheme = scheme;
        proxyHosts.clear();
        proxyHosts.addAll(Arrays.asList(hosts));
    }

    public synchronized void setFeatures(boolean readyBet, boolean expressConstructor) {
        this.readyBet = readyBet;
        this.expressConstructor = expressConstructor;
    }

    /** Bodies of the calls received on a path (leading slashes folded), oldest first. */
    public synchronized List<String> received(String path) {
        List<String> bodies = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].equals(normalize(path))) bodies.add(r[1]);
        }
        return bodies;
    }

    public Accounts accounts() {
        return accounts;
    }

    public LineData line() {
        return line;
    }

    public Bets bets() {
        return bets;
    }

    public Support support() {
        return support;
    }

    public Stats stats() {
        return stats;
    }

    // ---- config and update ----

    /**
     * The app's config (com.meldalor.sdk.config.Config as JSON) with every server key pointing here.
     * hosts are the config's host urls for each key (default 127.0.0.1); a first host that fails lets a
     * test see the app move on to the next one.
     */
    public synchronized String configJson(String... hosts) {
        if (hosts.length == 0) hosts = new String[]{"127.0.0.1"};
        JsonObject servers = new JsonObject();
        for (String key : SERVER_KEYS) {
            JsonArray list = new JsonArray();
            for (String host : hosts) list.add(o("url", host));
            servers.add(key, o("scheme", "http", "port", port(), "hosts", list, "via_proxy", false));
        }
        String base = baseUrl();
        return gson.toJson(o("request_timeout", 10, "tor_timeout", 30,
                "config_url", a(base + CONFIG_PATH),
                "updateNow", a(base + UPDATE_PATH),
                "proxies", o("scheme", proxyScheme, "port", proxyHosts.isEmpty() ? 0 : port(), "hosts", a(proxyHosts)),
                "servers", servers,
                "features", o("readyBet", readyBet, "expressConstructor", o("enabled", expressConstructor)),
                "access_domains", o("access", base + "/info/access", "app_java", base + "/info/java",
                        "app_android", base + APK_PATH, "app_ios", base + "/info/ios"),
                "tote_info", base + "/info/toto",
                "casino_url", base + "/info/casino"));
    }

    /** The body served at config_url: {"config": configJson()} encrypted as the app stores it. */
    public String encryptedConfig() {
        return encryptConfig("{\"config\":" + configJson() + "}");
    }

    /** The config's cipher is the app's own. */
    static String encryptConfig(String json) {
        return EncryptionUtils.encryptConfig(json);
    }

    private synchronized JsonObject updateInfo() {
        return o("version", latestVersion, "release_percent", 1.0,
                "unsupportedVersions", a(unsupportedVersions.toArray()),
                "url", baseUrl() + APK_PATH,
                "releaseNotes", a("Version " + latestVersion));
    }

    private static byte[] emptyZip() {
        byte[] zip = new byte[22];
        zip[0] = 0x50; zip[1] = 0x4b; zip[2] = 0x05; zip[3] = 0x06;
        return zip;
    }

    // ---- routing ----

    /**
     * Adds a route: "METHOD /path" where METHOD may be * and a path segment * matches any one segment,
     * a last segment ** any rest. The first route that matches answers.
     */
    void route(String spec, Handler handler) {
        String[] parts = spec.split(" ", 2);
        routes.add(new Object[]{parts[0], segments(parts[1]), handler});
    }

    private static String[] segments(String path) {
        String p = normalize(path);
        return p.equals("/") ? new String[0] : p.substring(1).split("/");
    }

    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) p = "/" + p;
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private Handler find(String method, String[] segs) {
        for (Object[] r : routes) {
            String m = (String) r[0];
            String[] pattern = (String[]) r[1];
            if (!m.equals("*") && !m.equals(method)) continue;
            boolean rest = pattern.length > 0 && pattern[pattern.length - 1].equals("**");
            int fixed = rest ? pattern.length - 1 : pattern.length;
            if (rest ? segs.length < fixed : segs.length != fixed) continue;
            boolean match = true;
            for (int i = 0; i < fixed && match; i++) {
                match = pattern[i].equals("*") || pattern[i].equals(segs[i]);
            }
            if (match) return (Handler) r[2];
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "");
            Failure f;
            synchronized (this) {
                f = hostFailures.getOrDefault(host, failure);
            }
            if (f == Failure.CLOSE) {
                ex.close();
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (f == Failure.HTTP_500) {
                send(ex, new Reply(500, "text/plain", "stand-in failure".getBytes(StandardCharsets.UTF_8)));
                return;
            }
            String path = normalize(ex.getRequestURI().getRawPath());
            Call call = new Call(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body, this);
            Object result;
            synchronized (this) {
                received.add(new String[]{path, body});
                Handler handler = find(call.method, call.segs);
                result = handler == null ? null : handler.handle(call);
            }
            if (result == null) {
                System.err.println("StandInBackend: no answer for " + call.method + " " + path);
                send(ex, new Reply(404, "application/json", gson.toJson(js(404, "unknown call " + path))
                        .getBytes(StandardCharsets.UTF_8)));
            } else if (result instanceof Reply) {
                send(ex, (Reply) result);
            } else {
                send(ex, new Reply(200, "application/json; charset=utf-8",
                        gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.data.length == 0 ? -1 : reply.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.data);
        }
    }

    // ---- request and reply helpers ----

    /** One received call: method, folded path and its segments, query parameters, headers and body. */
    static final class Call {
        final String method, path, body;
        final String[] segs;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Headers headers;
        final StandInBackend backend;
        private JsonElement json;

        Call(String method, String path, String rawQuery, Headers headers, String body, StandInBackend backend) {
            this.method = method;
            this.path = path;
            this.segs = segments(path);
            this.headers = headers;
            this.body = body;
            this.backend = backend;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    String[] kv = pair.split("=", 2);
                    query.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String seg(int i) {
            return i < 0 ? segs[segs.length + i] : segs[i];
        }

        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        long q(String name, long def) {
            String v = q(name);
            try {
                return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A repeated or comma-separated integer parameter (skId=1&skId=2 or skId=1,2). */
        List<Integer> ints(String name) {
            List<Integer> result = new ArrayList<>();
            for (String v : query.getOrDefault(name, new ArrayList<>())) {
                for (String p : v.split(",")) {
                    if (!p.trim().isEmpty()) result.add(Integer.parseInt(p.trim()));
                }
            }
            return result;
        }

        JsonElement json() {
            if (json == null) {
                try {
                    json = body.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
                } catch (RuntimeException e) {
                    json = JsonNull.INSTANCE;
                }
            }
            return json;
        }

        JsonObject obj() {
            return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject();
        }

        String s(String... keys) {
            return str(obj(), keys);
        }

        long l(long def, String... keys) {
            return (long) num(obj(), def, keys);
        }
    }

    /** A raw answer: status code, content type, bytes. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] data;

        Reply(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    static Reply text(String type, String text) {
        return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(String type, byte[] data) {
        return new Reply(200, type, data);
    }

    private static byte[] image;

    /** A small solid PNG for captchas and icons. */
    static synchronized Reply png() throws IOException {
        if (image == null) {
            BufferedImage img = new BufferedImage(60, 24, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 24; y++) img.setRGB(x, y, 0x3366aa);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            image = out.toByteArray();
        }
        return bytes("image/png", image);
    }

    /** JSON object from key/value pairs; a null value leaves its key out. */
    static JsonObject o(Object... kv) {
        JsonObject result = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) result.add((String) kv[i], j(kv[i + 1]));
        }
        return result;
    }

    static JsonArray a(Object... items) {
        return a(Arrays.asList(items));
    }

    static JsonArray a(Collection<?> items) {
        JsonArray result = new JsonArray();
        for (Object item : items) result.add(j(item));
        return result;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return a((Collection<?>) v);
        throw new IllegalArgumentException("no JSON for " + v.getClass());
    }

    /** The JS agent envelope for an error code. */
    static JsonObject js(int errorCode, String message) {
        return o("result", "error", "errorCode", errorCode, "errorMessage", message);
    }

    /** The mobile host's envelope for an error (id 1 is an auth error). */
    static JsonObject mobileError(int id, String message) {
        return o("error", o("id", id, "message", message));
    }

    /** First string value among keys (numbers are given as text). */
    static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    /** First numeric value among keys (numeric text counts). */
    static double num(JsonObject o, double def, String... keys) {
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    return Double.parseDouble(e.getAsString().replace(',', '.'));
                } catch (NumberFormatException ignored) {
                    // try the next key
                }
            }
        }
        return def;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
