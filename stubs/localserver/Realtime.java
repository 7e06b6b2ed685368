/*
 * Realtime websocket of the local backend replacement (for tests and the start; not the real
 * backend). Clients send binary frames "JOIN|{json}" / "EXIT|{json}" for the rooms "chat" (key
 * "t" = chat token, members only) and "comment" (key "" = advice id); a JOIN is answered with the
 * binary frame "JOINED". Backend pushes text frames "c1"+comment and "h1"+message to the rooms. A
 * handshake whose x-user-token / x-user-uuid pair is given but invalid is closed with code 1007.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class Realtime extends WebSocketServer {

    private static final byte[] JOINED = "JOINED".getBytes(StandardCharsets.UTF_8);

    private final Backend backend;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    /** What one connection is: its user (null when anonymous) and the rooms it joined. */
    private static final class Session {
        final String userId;
        volatile String chat;
        volatile String advice;

        Session(String userId) {
            this.userId = userId;
        }
    }

    Realtime(Backend backend, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.backend = backend;
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
            throw new IllegalStateException("realtime server did not start", failure);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = given(handshake.getFieldValue("x-user-token"));
        String uuid = given(handshake.getFieldValue("x-user-uuid"));
        String userId = null;
        if (token != null || uuid != null) {
            userId = backend.sessionUser(uuid, token);
            if (userId == null) {
                conn.close(1007, "invalid session");
                return;
            }
        }
        conn.setAttachment(new Session(userId));
    }

    private static String given(String header) {
        if (header == null || header.isBlank() || header.equals("null")) {
            return null;
        }
        return header.trim();
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        onMessage(conn, new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Session session = conn.getAttachment();
        int bar = message.indexOf('|');
        if (session == null || bar < 0) {
            return;
        }
        String command = message.substring(0, bar).trim();
        JsonObject json;
        try {
            JsonElement el = JsonParser.parseString(message.substring(bar + 1));
            json = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String path = text(json, "path");
        if ("JOIN".equals(command) && "chat".equals(path)) {
            String token = text(json, "t");
            if (token != null && backend.isChatMember(session.userId, token)) {
                session.chat = token;
                conn.send(JOINED);
            }
        } else if ("JOIN".equals(command) && "comment".equals(path)) {
            String adviceId = text(json, "");
            if (adviceId == null) {
                adviceId = text(json, "i");
            }
            if (adviceId != null && backend.adviceExists(adviceId)) {
                session.advice = adviceId;
                conn.send(JOINED);
            }
        } else if ("EXIT".equals(command) && "chat".equals(path)) {
            session.chat = null;
        } else if ("EXIT".equals(command) && "comment".equals(path)) {
            session.advice = null;
        }
    }

    private static String text(JsonObject json, String key) {
        JsonElement el = json.get(key);
        return el == null || el.isJsonNull() ? null : el.getAsString();
    }

    /** Sends "c1"+comment to every socket joined to this advice's comment room. */
    void toAdvice(String adviceId, JsonObject comment) {
        String frame = "c1" + comment;
        for (WebSocket conn : getConnections()) {
            Session s = conn.getAttachment();
            if (s != null && adviceId.equals(s.advice) && conn.isOpen()) {
                conn.send(frame);
            }
        }
    }

    /** Sends "h1"+message to every socket joined to this chat. */
    void toChat(String token, JsonObject message) {
        String frame = "h1" + message;
        for (WebSocket conn : getConnections()) {
            Session s = conn.getAttachment();
            if (s != null && token.equals(s.chat) && conn.isOpen()) {
                conn.send(frame);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
