/*
 * Local replacement of the app's backend, for the tests and the program's start; it is not the
 * real backend. An in-memory server bound to 127.0.0.1 only: REST under /v1/{lang}/... (the
 * endpoints of app/network/api/ApiService.kt, worked by Backend), public pages under /public/...,
 * and the realtime websocket (Realtime). start() runs both once and sets the system properties
 * ombro.base.url, ombro.realtime.url and ombro.public.url that the app reads.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class LocalServer {

    private static HttpServer http;
    private static Realtime realtime;
    private static Backend backend;
    private static ExecutorService pool;

    private LocalServer() {
    }

    /** Starts the REST and realtime servers once (later calls do nothing) and sets the properties. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            backend = new Backend();
            realtime = new Realtime(backend, 0);
            backend.realtime = realtime;
            realtime.startAndWait();

            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localserver-http");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", LocalServer::handle);
            http.setExecutor(pool);
            http.start();
        } catch (Exception e) {
            throw new IllegalStateException("local server failed to start", e);
        }
        System.setProperty("ombro.base.url", getBaseUrl());
        System.setProperty("ombro.realtime.url", getRealtimeUrl());
        System.setProperty("ombro.public.url", getPublicUrl());
    }

    /** Stops both servers; start() may be called again afterwards (new ports, empty store). */
    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        pool.shutdownNow();
        try {
            realtime.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http = null;
        realtime = null;
        backend = null;
    }

    private static int realtimePort;

    /** For tests only: stops just the realtime server; startRealtime() runs it again on its port. */
    public static synchronized void stopRealtime() throws InterruptedException {
        realtimePort = getRealtimePort();
        realtime.stop(1000);
    }

    public static synchronized void startRealtime() throws InterruptedException {
        realtime = new Realtime(backend, realtimePort);
        backend.realtime = realtime;
        realtime.startAndWait();
    }

    public static String getBaseUrl() {
        return "http://127.0.0.1:" + getHttpPort() + "/";
    }

    public static String getRealtimeUrl() {
        return "ws://127.0.0.1:" + getRealtimePort() + "/";
    }

    public static String getPublicUrl() {
        return "http://127.0.0.1:" + getHttpPort() + "/public/";
    }

    public static int getHttpPort() {
        running();
        return http.getAddress().getPort();
    }

    public static int getRealtimePort() {
        running();
        return realtime.getPort();
    }

    /** Empties the store (users, advices, chats...) and seeds the categories and statuses again. */
    public static void reset() {
        running();
        backend.reset();
    }

    /** Gives or takes the moderator flag of a signed-up user (there is no endpoint for it). */
    /** Gives an advice a poll (the app makes none). */
    public static void addPoll(String adviceId, String... options) {
        running();
        backend.addPoll(adviceId, java.util.Arrays.asList(options));
    }

    public static void setAdmin(String userId, boolean admin) {
        running();
        backend.setAdmin(userId, admin);
    }

    private static void running() {
        if (http == null) {
            throw new IllegalStateException("LocalServer.start() was not called");
        }
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            List<String> segs = new ArrayList<>();
            for (String s : raw.split("/")) {
                if (!s.isEmpty()) {
                    segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            byte[] bodyBytes = ex.getRequestBody().readAllBytes();
            if (!segs.isEmpty() && segs.get(0).equals("public")) {
                servePublic(ex, segs);
                return;
            }
            if (segs.size() < 2 || !segs.get(0).equals("v1")) {
                sendJson(ex, 404, error("not found"));
                return;
            }
            JsonObject body = null;
            String text = new String(bodyBytes, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                try {
                    JsonElement el = JsonParser.parseString(text);
                    if (!el.isJsonObject()) {
                        throw new IllegalArgumentException();
                    }
                    body = el.getAsJsonObject();
                } catch (RuntimeException e) {
                    sendJson(ex, 400, error("body is not a JSON object"));
                    return;
                }
            }
            Backend.Request req = new Backend.Request(ex.getRequestMethod().toUpperCase(), segs.get(1),
                    segs.subList(2, segs.size()), query(ex.getRequestURI().getRawQuery()), body,
                    ex.getRequestHeaders().getFirst("Authorization"),
                    ex.getRequestHeaders().getFirst("X-User"));
            Backend.Response res;
            try {
                res = backend.handle(req);
            } catch (Backend.HttpError e) {
                res = new Backend.Response(e.code, error(e.getMessage()));
            }
            sendJson(ex, res.code, res.json);
        } catch (RuntimeException e) {
            sendJson(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(k, v);
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (json == null) {
            ex.sendResponseHeaders(code == 200 ? 204 : code, -1);
            return;
        }
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** /public/{lang}/terms.html (the terms dialog) and /public/<name>.jpg|png (category art). */
    private static void servePublic(HttpExchange ex, List<String> segs) throws IOException {
        String last = segs.get(segs.size() - 1);
        if (segs.size() == 3 && last.equals("terms.html")) {
            String lang = segs.get(1);
            String html = "<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"utf-8\">"
                    + "<title>Terms</title></head><body><h1>Terms of use</h1>"
                    + "<p>Be kind. Do not post personal data, hate, spam or illegal content.</p>"
                    + "<p>Reported content is reviewed by moderators, who may warn or block accounts.</p>"
                    + "<p>(Local test server, language: " + lang + ".)</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = last.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            // A plain one-colour placeholder picture whose colour follows the file name.
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            // Any name ending in .jpg, .jpeg or .png gets an 8x8 PNG sent as image/png, even when
            // a .jpg was asked for, rather than stored artwork. The mask keeps each colour channel
            // between 0x40 and 0x7f.
            int rgb = (last.hashCode() & 0x7f7f7f) | 0x404040;
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
            return;
        }
        sendJson(ex, 404, error("not found"));
    }
}
