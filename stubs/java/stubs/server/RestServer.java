// Stand-in for the app's REST server (the one RainbirdGeoProtocolHandler talks to), plus the framework's
// GCM register/callback endpoints. A small working server on the JDK's com.sun.net.httpserver, holding
// members, reports, settings, feedback, FCM tokens and GCM registrations in memory.
//
// Protocol: POST /api/<apiName> with a JSON body (the request parameters; a "type" field is ignored);
// auth calls carry the header "Authorization: <accessToken>". Replies are JSON with ckError
// ("S000001" success; "E000100" with ckMessage when refused, still HTTP 200); the data fields sit at
// the top level. Sign-up of an existing member answers HTTP 400 {"ckError":"E000103"}.
// POST /gcm/register and /gcm/callback take form fields (type, app_id, android_id, gcm_rid | tid).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RestServer {
    public static final int DEFAULT_PORT = 18480;
    public static final String OK = "S000001";
    public static final String REFUSED = "E000100";
    public static final String EXISTS = "E000103";

    private static final Map<Integer, RestServer> RUNNING = new HashMap<>();


    private final List<Map<String, Object>> members = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<String, Map<String, Object>> settings = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> fcmTokens = new ArrayList<>();
    private final List<Map<String, Object>> gcmRecords = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    /** Starts a server on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized RestServer start(int port) {
        // A second start on the same port returns the existing instance, so callers share its
        // in-memory state until reset() is called.
        return RUNNING.computeIfAbsent(port, RestServer::new);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("RestServer listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private RestServer(int port) {
        Loopback.listen("RestServer", port, this::handle);
    }

    /** Forgets all members, reports, settings, feedback, tokens, registrations and the call log. */
    public synchronized void reset() {
        members.clear();
        reports.clear();
        settings.clear();
        feedbacks.clear();
        fcmTokens.clear();
        gcmRecords.clear();
        calls.clear();
    }

    // ---- read accessors for tests (copies) ----

    /** Members as stored (id, userId, password MD5 as sent, socialId, socialType, gender, birthday, accessToken, create). */
    public synchronized List<Map<String, Object>> members() { return Json.copy(members); }

    /** Reports: id, userId, address, calamity, lat, lon, r, desc, create (seconds). */
    public synchronized List<Map<String, Object>> reports() { return Json.copy(reports); }

    /** Feedback: categoryId, title, doc, userName, userId (the sender's), create. */
    public synchronized List<Map<String, Object>> feedbacks() { return Json.copy(feedbacks); }

    /** FCM tokens: userId, terminalId, token. */
    public synchronized List<Map<String, Object>> fcmTokens() { return Json.copy(fcmTokens); }

    /** GCM records: kind ("register" or "callback") and the form fields as posted. */
    public synchronized List<Map<String, Object>> gcmRecords() { return Json.copy(gcmRecords); }

    /** The member's settings (defaults when never set), or null for an unknown userId. */
    public synchronized Map<String, Object> settingsOf(String userId) {
        Map<String, Object> m = findBy("userId", userId);
        return m == null ? null : Json.copy(settingsFor(m));
    }

    /** Names of the /api calls received, in order (refused ones included). */
    public synchronized List<String> calls() { return new ArrayList<>(calls); }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final Map<String, Object> body;
        Reply(int status, Map<String, Object> body) { this.status = status; this.body = body; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            if (!"POST".equals(ex.getRequestMethod())) {
                r = new Reply(405, error(REFUSED, "POST only"));
            } else if (path.startsWith("/api/")) {
                r = api(path.substring(5), ex.getRequestHeaders().getFirst("Authorization"), body);
            } else if (path.equals("/gcm/register")) {
                r = gcm("register", "gcm_rid", form(body));
            } else if (path.equals("/gcm/callback")) {
                r = gcm("callback", "tid", form(body));
            } else {
                r = new Reply(404, error(REFUSED, "unknown path " + path));
            }
        } catch (RuntimeException e) {
            r = new Reply(500, error(REFUSED, "server error: " + e));
        }
        byte[] out = Json.write(r.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static Map<String, Object> form(String body) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ckError", code);
        if (message != null) m.put("ckMessage", message);
        return m;
    }

    private static Reply refuse(String message) {
        return new Reply(200, error(REFUSED, message));
    }

    private static Reply ok(Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ckError", OK);
        if (data != null) m.putAll(data);
        return new Reply(200, m);
    }

    private synchronized Reply gcm(String kind, String required, Map<String, Object> fields) {
        if (str(fields, required).isEmpty()) return refuse(required + " is required");
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("kind", kind);
        rec.putAll(fields);
        gcmRecords.add(rec);
        return ok(null);
    }

    private synchronized Reply api(String api, String authorization, String body) {
        calls.add(api);
        Map<String, Object> q;
        try {
            String t = body.trim();
            // A body starting with "{" is read as JSON, and anything else as form fields, so both
            // {"userId":"a"} and userId=a work; a parse error is refused with HTTP 200.
            q = t.startsWith("{") ? Json.parseObject(t) : form(t);
        } catch (IllegalArgumentException e) {
            return refuse("malformed request body: " + e.getMessage());
        }
        switch (api) {
            case "openSignup": return openSignup(q);
            case "openSignin": return openSignin(q);
            case "isExistSocialId": return isExistSocialId(q);
            default: break;
        }
        String token = authorization == null ? "" : authorization.trim();
        // The token is accepted bare or after "Bearer ". Only openSignin sets accessToken, so a
        // member who has just signed up is refused on every auth call until they sign in.
        if (token.startsWith("Bearer ")) token = token.substring(7).trim();
        Map<String, Object> me = token.isEmpty() ? null : findBy("accessToken", token);
        if (me == null) return refuse("invalid or missing access token");
        switch (api) {
            case "authSetFCMToken": return setFcmToken(me, q);
            case "authGetDisasterList": return disasterList();
            case "authReportDisaster": return reportDisaster(me, q);
            case "authDeleteDisaster": return deleteDisaster(me, q);
            case "authChangeDisaster": return changeDisaster(me, q);
            case "authCheckAppSettings": return ok(settingsFor(me));
            case "authSetAppSettings": return setAppSettings(me, q);
            case "makeFeedBack": return makeFeedBack(me, q);
            default: return new Reply(404, error(REFUSED, "unknown api " + api));
        }
    }

    // ---- members ----

    private Reply openSignup(Map<String, Object> q) {
        String userId = str(q, "userId");
        String password = str(q, "password");
        String socialId = str(q, "socialId");
        long socialType = num(q, "socialType");
        String gender = str(q, "gender");
        if (userId.isEmpty() && socialId.isEmpty()) return refuse("userId or socialId is required");
        if (password.isEmpty()) return refuse("password is required");
        if (socialType == 0 && !gender.equals("M") && !gender.equals("F")) return refuse("gender must be M or F");
        if (socialType != 0 && socialId.isEmpty()) return refuse("socialId is required for socialType " + socialType);
        // && binds tighter than ||, so the reply is 400 when the userId is taken, or when a social
        // sign-up's socialId and socialType pair already exists.
        if (!userId.isEmpty() && findBy("userId", userId) != null
                || socialType != 0 && findSocial(socialId, socialType) != null) {
            return new Reply(400, error(EXISTS, null));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", newId());
        // A social-only sign-up stores its socialId as userId, so findBy("userId", ...) and
        // per-member records key it by that socialId.
        m.put("userId", userId.isEmpty() ? socialId : userId);
        m.put("password", password);
        m.put("socialId", socialId);
        m.put("socialType", socialType);
        m.put("gender", gender);
        m.put("birthday", num(q, "birthday"));
        m.put("create", now());
        members.add(m);
        return ok(publicView(m));
    }

    private Reply openSignin(Map<String, Object> q) {
        String socialId = str(q, "socialId");
        long socialType = num(q, "socialType");
        Map<String, Object> m = socialType != 0 && !socialId.isEmpty()
                ? findSocial(socialId, socialType) : findBy("userId", str(q, "userId"));
        if (m == null) return refuse("no such member");
        if (!str(q, "password").equals(m.get("password"))) return refuse("wrong password");
        // Each sign-in replaces the member's token, so any token handed out earlier stops matching
        // findBy("accessToken", ...).
        m.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        return ok(publicView(m));
    }

    private Reply isExistSocialId(Map<String, Object> q) {
        String socialId = str(q, "socialId");
        long socialType = num(q, "socialType");
        if (socialId.isEmpty()) return refuse("socialId is required");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("exist", findSocial(socialId, socialType) != null);
        d.put("socialId", socialId);
        d.put("socialType", socialType);
        return ok(d);
    }

    private Map<String, Object> findBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, Object> m : members) if (value.equals(m.get(field))) return m;
        return null;
    }

    private Map<String, Object> findSocial(String socialId, long socialType) {
        for (Map<String, Object> m : members) {
            // socialType is stored as a boxed Long by openSignup, so it is compared with
            // Long.valueOf; comparing an Integer would never match.
            if (socialId.equals(m.get("socialId")) && Long.valueOf(socialType).equals(m.get("socialType"))) return m;
        }
        return null;
    }

    private static Map<String, Object> publicView(Map<String, Object> m) {
        Map<String, Object> v = Json.copy(m);
        v.remove("password");
        return v;
    }

    // ---- member data ----

    private Reply setFcmToken(Map<String, Object> me, Map<String, Object> q) {
        String token = str(q, "token");
        if (token.isEmpty()) return refuse("token is required");
        String terminalId = str(q, "terminalId");
        for (Iterator<Map<String, Object>> it = fcmTokens.iterator(); it.hasNext(); ) {
            Map<String, Object> t = it.next();
            // This keeps one token per userId and terminalId pair; posting again from the same
            // terminal replaces its token rather than adding a second one.
            if (me.get("userId").equals(t.get("userId")) && terminalId.equals(t.get("terminalId"))) it.remove();
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("userId", me.get("userId"));
        t.put("terminalId", terminalId);
        t.put("token", token);
        fcmTokens.add(t);
        return ok(null);
    }

    private Reply disasterList() {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", Json.copy(reports));
        return ok(d);
    }

    private Reply reportDisaster(Map<String, Object> me, Map<String, Object> q) {
        long calamity = num(q, "calamity");
        if (calamity < 1 || calamity > 4) return refuse("calamity must be 1..4");
        if (!isNumber(q.get("lat")) || !isNumber(q.get("lon"))) return refuse("lat and lon are required");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", newId());
        r.put("userId", me.get("userId"));
        r.put("address", str(q, "address"));
        r.put("calamity", calamity);
        r.put("lat", dbl(q, "lat"));
        r.put("lon", dbl(q, "lon"));
        r.put("r", dbl(q, "r"));
        r.put("desc", str(q, "desc"));
        r.put("create", now());
        reports.add(r);
        return ok(Json.copy(r));
    }

    private Map<String, Object> ownReport(Map<String, Object> me, String rid) {
        for (Map<String, Object> r : reports) {
            // Only the member's own reports match, so another member's rid is refused as if it did
            // not exist.
            if (r.get("id").equals(rid) && r.get("userId").equals(me.get("userId"))) return r;
        }
        return null;
    }

    private Reply deleteDisaster(Map<String, Object> me, Map<String, Object> q) {
        Map<String, Object> r = ownReport(me, str(q, "rid"));
        if (r == null) return refuse("no such report of this member");
        reports.remove(r);
        return ok(null);
    }

    private Reply changeDisaster(Map<String, Object> me, Map<String, Object> q) {
        Map<String, Object> r = ownReport(me, str(q, "rid"));
        if (r == null) return refuse("no such report of this member");
        long calamity = num(q, "calamity");
        if (calamity < 1 || calamity > 4) return refuse("calamity must be 1..4");
        r.put("calamity", calamity);
        return ok(Json.copy(r));
    }

    private Map<String, Object> settingsFor(Map<String, Object> me) {
        String userId = (String) me.get("userId");
        Map<String, Object> s = settings.get(userId);
        if (s == null) {
            s = new LinkedHashMap<>();
            s.put("storm", 2L);
            s.put("flood", 2L);
            s.put("drought", 2L);
            s.put("etc", 2L);
            s.put("noti", 1L);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("start", 0L);
            d.put("end", 0L);
            s.put("disturbance", d);
            settings.put(userId, s);
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private Reply setAppSettings(Map<String, Object> me, Map<String, Object> q) {
        Map<String, Object> s = settingsFor(me);
        // Each value is checked on a copy first, so a refused request changes nothing: storm=1
        // with flood=3 is refused, and storm keeps its old value.
        Map<String, Object> next = Json.copy(s);
        for (String k : new String[] {"storm", "flood", "drought", "etc", "noti"}) {
            if (!q.containsKey(k)) continue;
            long v = num(q, k);
            if (v != 1 && v != 2) return refuse(k + " must be 1 or 2");
            next.put(k, v);
        }
        if (q.containsKey("disturbance")) {
            if (!(q.get("disturbance") instanceof Map)) return refuse("disturbance must be {start, end}");
            Map<String, Object> d = (Map<String, Object>) q.get("disturbance");
            Map<String, Object> nd = new LinkedHashMap<>();
            nd.put("start", num(d, "start"));
            nd.put("end", num(d, "end"));
            next.put("disturbance", nd);
        }
        // The map held in settings is refilled in place, not replaced, so the instance that
        // settingsFor handed out stays current.
        s.clear();
        s.putAll(next);
        return ok(null);
    }

    private Reply makeFeedBack(Map<String, Object> me, Map<String, Object> q) {
        String title = str(q, "title");
        String doc = str(q, "doc");
        if (title.isEmpty() || doc.isEmpty()) return refuse("title and doc are required");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", newId());
        f.put("categoryId", str(q, "categoryId"));
        f.put("title", title);
        f.put("doc", doc);
        f.put("userName", str(q, "userName"));
        f.put("userId", me.get("userId"));
        f.put("create", now());
        feedbacks.add(f);
        return ok(null);
    }

    // ---- values ----

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String str(Map<String, Object> q, String k) {
        Object v = q.get(k);
        return v == null ? "" : v.toString();
    }

    private static boolean isNumber(Object v) {
        if (v instanceof Number) return true;
        if (!(v instanceof String)) return false;
        try {
            Double.parseDouble((String) v);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static long num(Map<String, Object> q, String k) {
        Object v = q.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        // Values are truncated to whole numbers: "2.9" gives 2, and a missing or non-numeric value
        // gives 0. So a missing calamity is refused as outside 1..4, and a missing socialType
        // counts as a plain account.
        return isNumber(v) ? (long) Double.parseDouble(v.toString()) : 0;
    }

    private static double dbl(Map<String, Object> q, String k) {
        Object v = q.get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        return isNumber(v) ? Double.parseDouble(v.toString()) : 0;
    }
}
