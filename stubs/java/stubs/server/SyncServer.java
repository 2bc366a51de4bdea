// Stand-in for the sync server that RasSocketIO / ElrivioRasSocketIO talk to: a small socket.io 0.9
// server over the xhr-polling transport, as AndroidAsync 2.1.6's SocketIOClient speaks it, on the JDK's
// com.sun.net.httpserver.
//
// Handshake: POST /socket.io/1/ answers "<sid>:<heartbeat>:<close timeout>:xhr-polling". The client then
// long-polls GET /socket.io/1/xhr-polling/<sid> and posts its own messages there. Messages are
// "<type>:<id>:<endpoint>:<data>"; the endpoint is the namespace the client asked for (the app's
// config "socketio_resource"; may be empty). A new client gets "1::" and, on each namespace it
// connects, the event P2-DATA with a ras-hello packet. ras-user-auth is answered with
// r-ras-user-auth (ras-deny when it names no ras_app_id), ras-alive with r-ras-alive. send() pushes
// any other packet type to every connected client; received() records what clients sent.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SyncServer {
    public static final int DEFAULT_PORT = 18481;
    public static final String EVENT = "P2-DATA";
    static final String PREFIX = "/socket.io/1/";
    static final char FRAME = '\ufffd';
    /** How long a poll is held open when there is nothing to send (the client times out at 30 s). */
    static final long POLL_MS = 15000;

    private static final Map<Integer, SyncServer> RUNNING = new HashMap<>();

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> received = new ArrayList<>();
    private final List<Map<String, Object>> sent = new ArrayList<>();
    private long packetSeq = 0;

    private static final class Session {
        final String sid;
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        /** The namespace the client joined last ("" until it joins one). */
        volatile String endpoint = "";
        volatile boolean closed;
        Session(String sid) { this.sid = sid; }
    }

    /** Starts a server on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized SyncServer start(int port) {
        return RUNNING.computeIfAbsent(port, SyncServer::new);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("SyncServer (socket.io 0.9, xhr-polling) on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private SyncServer(int port) {
        Loopback.listen("SyncServer", port, this::handle);
    }

    /** Drops all sessions and records. */
    public synchronized void reset() {
        for (Session s : sessions.values()) s.closed = true;
        sessions.clear();
        received.clear();
        sent.clear();
    }

    // ---- for tests ----

    /**
     * Sends a packet of the given type ("_t", plus an "_i") with the given fields on P2-DATA to every
     * connected client, on the namespace it joined. Returns how many clients it went to.
     */
    public synchronized int send(String type, Map<String, ?> fields) {
        int n = 0;
        for (Session s : sessions.values()) {
            if (s.closed) continue;
            emit(s, s.endpoint, packet(type, fields));
            n++;
        }
        return n;
    }

    /** Clients still connected (handshaken and not disconnected). */
    public synchronized int clientCount() {
        int n = 0;
        for (Session s : sessions.values()) if (!s.closed) n++;
        return n;
    }

    /** What clients sent: sid, endpoint, event (the event name), packet (its first argument; may be null). */
    public synchronized List<Map<String, Object>> received() { return Json.copy(received); }

    /** What the server sent: sid, endpoint, packet. */
    public synchronized List<Map<String, Object>> sent() { return Json.copy(sent); }

    /** The packets clients sent whose "_t" is the given type. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> receivedOfType(String type) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> m : received) {
            Object p = m.get("packet");
            if (p instanceof Map && type.equals(((Map<String, Object>) p).get("_t"))) r.add(Json.copy((Map<String, Object>) p));
        }
        return r;
    }

    // ---- protocol ----

    private Map<String, Object> packet(String type, Map<String, ?> fields) {
        Map<String, Object> p = new LinkedHashMap<>();
        if (fields != null) p.putAll(Json.copy(fields));
        p.put("_t", type);
        p.put("_i", "s0_" + System.currentTimeMillis() + "_" + (++packetSeq));
        return p;
    }

    private void emit(Session s, String endpoint, Map<String, Object> packet) {
        Map<String, Object> ev = new LinkedHashMap<>();
        ev.put("name", EVENT);
        List<Object> args = new ArrayList<>();
        args.add(packet);
        ev.put("args", args);
        s.out.add("5::" + endpoint + ":" + Json.write(ev));
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("sid", s.sid);
        rec.put("endpoint", endpoint);
        rec.put("packet", Json.copy(packet));
        sent.add(rec);
    }

    private synchronized void join(Session s, String endpoint) {
        s.endpoint = endpoint;
        s.out.add("1::" + endpoint);
        emit(s, endpoint, packet("ras-hello", null));
    }

    private synchronized void onMessage(Session s, String msg) {
        String[] parts = msg.split(":", 4);
        String endpoint = parts.length > 2 ? parts[2] : "";
        switch (parts[0]) {
            case "0":
                s.closed = true;
                break;
            case "1":
                join(s, endpoint);
                break;
            case "5":
                onEvent(s, endpoint, parts.length > 3 ? parts[3] : "");
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void onEvent(Session s, String endpoint, String data) {
        Map<String, Object> ev;
        try {
            ev = Json.parseObject(data);
        } catch (IllegalArgumentException e) {
            return;
        }
        Object args = ev.get("args");
        Object first = args instanceof List && !((List<Object>) args).isEmpty() ? ((List<Object>) args).get(0) : null;
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("sid", s.sid);
        rec.put("endpoint", endpoint);
        rec.put("event", ev.get("name"));
        rec.put("packet", first);
        received.add(rec);
        if (!(first instanceof Map)) return;
        Map<String, Object> p = (Map<String, Object>) first;
        Object type = p.get("_t");
        if ("ras-user-auth".equals(type)) {
            Object appId = p.get("ras_app_id");
            if (appId == null || appId.toString().isEmpty()) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("reason", "ras_app_id missing");
                emit(s, endpoint, packet("ras-deny", f));
            } else {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("user_name", p.get("user_name"));
                f.put("ras_app_id", appId);
                emit(s, endpoint, packet("r-ras-user-auth", f));
            }
        } else if ("ras-alive".equals(type)) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("tick", p.get("tick"));
            emit(s, endpoint, packet("r-ras-alive", f));
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String body = read(ex.getRequestBody());
            if (path.equals(PREFIX) || path.equals("/socket.io/1")) {
                String sid = UUID.randomUUID().toString().replace("-", "");
                Session s = new Session(sid);
                sessions.put(sid, s);
                // Every client joins the root namespace first; one that asked for another namespace
                // drops this greeting and is greeted again when it joins that one.
                join(s, "");
                reply(ex, 200, sid + ":60:60:xhr-polling");
                return;
            }
            String transport = PREFIX + "xhr-polling/";
            Session s = path.startsWith(transport) ? sessions.get(path.substring(transport.length())) : null;
            if (s == null || s.closed) {
                // An unknown or closed session gets no answer, which ends the client's polling.
                ex.close();
                return;
            }
            if ("GET".equals(method)) {
                reply(ex, 200, poll(s));
            } else {
                for (String m : unframe(body)) onMessage(s, m);
                // The client reads the answer to its non-event posts as a message: a no-op.
                reply(ex, 200, "8::");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "7:::" + e);
        }
    }

    private String poll(Session s) {
        List<String> msgs = new ArrayList<>();
        try {
            String first = s.out.poll(POLL_MS, TimeUnit.MILLISECONDS);
            if (first != null) msgs.add(first);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        s.out.drainTo(msgs);
        if (msgs.isEmpty()) return "8::";
        if (msgs.size() == 1) return msgs.get(0);
        StringBuilder b = new StringBuilder();
        for (String m : msgs) b.append(FRAME).append(m.length()).append(FRAME).append(m);
        return b.toString();
    }

    private static List<String> unframe(String body) {
        List<String> r = new ArrayList<>();
        if (body.isEmpty()) return r;
        if (body.charAt(0) != FRAME) {
            r.add(body);
            return r;
        }
        String[] parts = body.split(String.valueOf(FRAME));
        for (int i = 2; i < parts.length; i += 2) r.add(parts[i]);
        return r;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
