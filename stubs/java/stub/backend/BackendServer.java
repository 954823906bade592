// Stand-in for the app's backend (which can't be had): a small HTTP server on 127.0.0.1 that serves
// the main API (envelope {status, msg, data}) under /api/v0/ and the herbal JDT API under /api/jat/,
// backed by the in-memory Store seeded from stubs/backend-data.json.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import static stub.backend.Store.bool;
import static stub.backend.Store.lng;
import static stub.backend.Store.now;
import static stub.backend.Store.str;

public class BackendServer {

    static final String INVALID_TOKEN = "invalid accessToken";
    static final String NOT_OWNER = "not owner of the resource you requested";
    static final String INVALID = "fields are invalid or entity already exists";
    static final List<String> RECORD_TYPES = Arrays.asList("diagnosis", "test", "report", "prescription", "dose", "illness");
    static final int JDT_PAGE_SIZE = 10;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Store store = new Store();
    private final HttpServer http;

    /** An error reply: the envelope's status and msg (the HTTP status stays 200). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One request: method, decoded path segments below the base URL, query values, body. */
    static final class Req {
        String method;
        String[] seg;
        final Map<String, List<String>> query = new HashMap<String, List<String>>();
        byte[] body;
        String contentType;

        String p(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        int i(String name, int def) {
            String v = p(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        }

        boolean get() {
            return method.equals("GET") || method.equals("HEAD");
        }

        boolean is(String m) {
            return method.equals(m);
        }
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.load(System.getProperty("gartenex.backend.data", "stubs/backend-data.json"), serverUrl());
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("gartenex.server.url=" + server.serverUrl());
        System.out.println("gartenex.jdt.url=" + server.jdtUrl());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String serverUrl() {
        return "http://127.0.0.1:" + port() + "/api/v0/";
    }

    public String jdtUrl() {
        return "http://127.0.0.1:" + port() + "/api/jat/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Points UrlConstants here; call it before UrlConstants is loaded. */
    public void pointAppHere() {
        System.setProperty("gartenex.server.url", serverUrl());
        System.setProperty("gartenex.jdt.url", jdtUrl());
    }

    /** The live table (doctors, patients, relations, agendas, ...). */
    public JsonArray table(String name) {
        synchronized (store) {
            return store.table(name);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = readAll(ex.getRequestBody());
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!r.query.containsKey(k)) {
                r.query.put(k, new ArrayList<String>());
            }
            r.query.get(k).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        String path = ex.getRequestURI().getRawPath();
        boolean jdt = path.startsWith("/api/jat/");
        List<String> seg = new ArrayList<String>();
        if (jdt || path.startsWith("/api/v0/")) {
            for (String s : path.substring(8).split("/")) {
                if (!s.isEmpty()) {
                    seg.add(decode(s));
                }
            }
        }
        r.seg = seg.toArray(new String[0]);
        String type = "application/json; charset=utf-8";
        byte[] out;
        int code = 200;
        synchronized (store) {
            if (r.seg.length == 0) {
                code = 404;
                out = new byte[0];
            } else if (jdt) {
                JsonElement reply;
                try {
                    reply = jdt(r);
                } catch (RuntimeException e) {
                    reply = obj("result", new JsonArray(), "num", 0, "objects", new JsonArray());
                }
                out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            } else if (r.seg[0].equals("file") && r.seg.length == 2 && r.get()) {
                out = store.fileBytes.get(r.seg[1]);
                type = str(store.get("files", "name", r.seg[1]), "contentType");
                code = out == null ? 404 : 200;
            } else {
                JsonObject env = new JsonObject();
                try {
                    JsonElement data = api(r);
                    env.addProperty("status", 200);
                    env.addProperty("msg", "success");
                    env.add("data", data);
                } catch (Fail f) {
                    env.addProperty("status", f.status);
                    env.addProperty("msg", f.getMessage());
                } catch (RuntimeException e) {
                    env.addProperty("status", 400);
                    env.addProperty("msg", INVALID);
                }
                out = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (out == null) {
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, r.is("HEAD") || out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        if (!r.is("HEAD")) {
            os.write(out);
        }
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Percent-decoding as UTF-8; '+' stays '+' (OkHttp does not encode it in queries). */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The JSON body as an object ({} when empty); a 4-byte character (emoji) is refused with 101. */
    private static JsonObject json(Req r) {
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        JsonObject b = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String parsed = b.toString();
        for (int i = 0; i < parsed.length(); i++) {
            need(!Character.isSurrogate(parsed.charAt(i)), 101, "content can't contain emoji");
        }
        return b;
    }

    private static void need(boolean ok, int status, String msg) {
        if (!ok) {
            throw new Fail(status, msg);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, (String) v);
            }
        }
        return o;
    }

    /** Copies the given fields (when present and not null) from the body onto the row. */
    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k) && !from.get(k).isJsonNull()) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) {
            c.remove(k);
        }
        return c;
    }

    /** The rows ordered by key, then id; largest first when desc. */
    private static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean desc) {
        Comparator<JsonObject> c = Comparator.comparingLong((JsonObject o) -> lng(o, key)).thenComparingLong(o -> lng(o, "id"));
        rows.sort(desc ? c.reversed() : c);
        return rows;
    }

    private static JsonArray views(List<JsonObject> rows, Function<JsonObject, JsonElement> view) {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            out.add(view.apply(o));
        }
        return out;
    }

    /** S paging: page from 0; without limit the whole list. */
    private static JsonArray page(JsonArray list, Req r) {
        int limit = r.i("limit", list.size());
        int from = Math.max(r.i("page", 0) * limit, 0);
        JsonArray out = new JsonArray();
        for (int i = from; i < list.size() && i < from + limit; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static Fail notFound(String what) {
        return new Fail(404, what + " not found");
    }

    private static String objectId(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? str(o.getAsJsonObject(key), "id") : null;
    }

    // ---------------------------------------------------------------- auth

    /** The doctor owning the accessToken. */
    private JsonObject me(Req r) {
        JsonObject session = store.get("sessions", "accessToken", r.p("accessToken"));
        JsonObject doctor = session == null ? null : store.get("doctors", "uid", str(session, "uid"));
        need(doctor != null, 103, INVALID_TOKEN);
        return doctor;
    }

    /** The doctor owning the accessToken, who must be the uid of the path. */
    private JsonObject me(Req r, String uid) {
        JsonObject doctor = me(r);
        need(uid.equals(str(doctor, "uid")), 103, NOT_OWNER);
        return doctor;
    }

    private void checkCaptcha(String phone, String code) {
        JsonObject c = store.get("captchas", "phone", phone);
        need(c != null && code != null && code.equalsIgnoreCase(str(c, "captcha")) && lng(c, "expiresTimestamp") >= now(),
                400, "captcha invalid");
        store.remove("captchas", c);
    }

    // ---------------------------------------------------------------- main API (/api/v0/)

    private JsonElement api(Req r) {
        String[] s = r.seg;
        int n = s.length;
        switch (s[0] + "/" + n) {
            case "captcha/1": {
                String phone = r.p("phone");
                need(!empty(phone), 400, "phone required");
                store.remove("captchas", store.get("captchas", "phone", phone));
                String code = String.format("%06d", random.nextInt(1000000));
                store.table("captchas").add(obj("phone", phone, "captcha", code, "expiresTimestamp", now() + 600));
                // The code goes by SMS only; the requests that carry it are checked here.
                return new JsonObject();
            }
            case "validation/2": {
                JsonObject session = store.get("sessions", "accessToken", r.p("accessToken"));
                need(session != null, 103, INVALID_TOKEN);
                need(s[1].equals(str(session, "id")), 103, NOT_OWNER);
                store.remove("sessions", session);
                return new JsonObject();
            }
            case "hospital/1":
            case "hospital/2": {
                me(r);
                JsonObject h = n == 2 ? store.get("hospitals", "id", s[1]) : r.get() ? null : store.add("hospitals", new JsonObject());
                if (h == null) {
                    throw notFound("hospital");
                }
                if (!r.get()) {
                    copy(json(r), h, "hospitalName", "address");
                }
                return h;
            }
            case "feedback/1": {
                JsonObject me = me(r);
                String content = str(json(r), "content");
                need(!empty(content), 400, INVALID);
                return store.add("feedback", obj("uid", str(me, "uid"), "content", content, "createdTimestamp", now()));
            }
            case "file/1":
                return upload(r);
            case "campaign/1": {
                String banner = r.p("isBanner");
                List<JsonObject> list = store.rows("campaigns", c -> empty(banner) || Boolean.parseBoolean(banner) == bool(c, "isBanner"));
                return page(views(sorted(list, "publishTime", true), BackendServer::campaignView), r);
            }
            case "campaign/2": {
                JsonObject c = store.get("campaigns", "id", s[1]);
                if (c == null) {
                    throw notFound("campaign");
                }
                return campaignView(c);
            }
            case "admin/2":
                if (s[1].equals("template")) {
                    me(r);
                    return templateList("admin");
                }
                break;
            case "prescription/2":
                if (s[1].equals("getone")) {
                    return prescription(r.p("uuid"), r.p("name"));
                }
                if (s[1].equals("listall")) {
                    String like = r.p("dictionname");
                    return page(views(store.rows("prescriptions", p -> empty(like) || String.valueOf(str(p, "dicationName")).contains(like)),
                            p -> p), r);
                }
                break;
            case "customService/1":
                me(r);
                return views(store.rows("doctors", d -> bool(d, "customService")), this::doctorView);
            default:
                if (s[0].equals("doctor")) {
                    return doctor(r);
                }
                if (s[0].equals("patient") && n >= 3) {
                    return patient(r);
                }
        }
        throw notFound("resource");
    }

    private JsonElement doctor(Req r) {
        String[] s = r.seg;
        int n = s.length;
        if (n == 1 && !r.get()) {
            return register(r);
        }
        switch (n == 1 ? "" : s[1]) {
            case "":
                throw notFound("resource");
            case "status":
                return obj("isRegisted", store.get("doctors", "phone", r.p("phone")) != null);
            case "validation": {
                JsonObject d = store.get("doctors", "phone", r.p("phone"));
                need(d != null, 404, "phone not register");
                need(String.valueOf(r.p("password")).equals(str(d, "password")), 401, "phone or password invalid");
                String uid = str(d, "uid");
                for (JsonObject old : store.rows("sessions", v -> uid.equals(str(v, "uid")))) {
                    store.remove("sessions", old);
                }
                JsonObject v = store.add("sessions", obj("uid", uid, "accessToken", UUID.randomUUID().toString().replace("-", ""),
                        "createdTimestamp", now()));
                return obj("id", v.get("id"), "uid", uid, "accessToken", str(v, "accessToken"), "status", bool(d, "status"));
            }
            case "forgetPassword.action": {
                JsonObject b = json(r);
                JsonObject d = store.get("doctors", "phone", str(b, "phone"));
                need(d != null, 404, "phone not register");
                checkCaptcha(str(b, "phone"), str(b, "captcha"));
                need(!empty(str(b, "password")), 400, INVALID);
                copy(b, d, "password");
                return doctorView(d);
            }
            case "comment":
                return notes(r);
            default:
                break;
        }
        JsonObject me = me(r, s[1]);
        String uid = s[1];
        if (n == 2) {
            return r.get() ? doctorView(me) : modifyDoctor(r, me);
        }
        switch (s[2]) {
            case "patient":
                return relations(r, uid);
            case "agenda":
                return agendas(r, uid);
            case "template":
                return templates(r, uid);
            case "project":
                return projects(r, uid);
            case "newplist":
                return views(store.rows("relations", x -> uid.equals(str(x, "doctorUid")) && bool(x, "isNew")),
                        x -> patientView(str(x, "patientId")));
            case "ticket": {
                JsonObject t = store.get("tickets", "uid", uid);
                if (t == null) {
                    byte[] b = new byte[30];
                    random.nextBytes(b);
                    t = obj("uid", uid, "ticket", "gQ" + Base64.getEncoder().encodeToString(b));
                    store.table("tickets").add(t);
                }
                return obj("ticket", encode(str(t, "ticket")));
            }
            default:
                if (n == 3) {
                    return relationView(relation(uid, s[2]));
                }
                throw notFound("resource");
        }
    }

    private JsonElement register(Req r) {
        JsonObject b = json(r);
        String phone = str(b, "phone");
        need(!empty(phone) && str(b, "password") != null && store.get("doctors", "phone", phone) == null, 400, INVALID);
        checkCaptcha(phone, r.p("captcha"));
        JsonObject h = store.add("hospitals", new JsonObject());
        if (b.has("hospital") && b.get("hospital").isJsonObject()) {
            copy(b.getAsJsonObject("hospital"), h, "hospitalName", "address");
        }
        byte[] uid = new byte[12];
        random.nextBytes(uid);
        StringBuilder hex = new StringBuilder();
        for (byte x : uid) {
            hex.append(String.format("%02x", x));
        }
        JsonObject d = obj("uid", hex.toString(), "desc", "", "status", false, "hospital", obj("id", h.get("id")),
                "busyDays", new JsonArray(), "projectTypes", new JsonArray(), "customService", false);
        copy(b, d, "phone", "password", "realName", "gender", "faviconUrl", "doctorDistrictId");
        store.table("doctors").add(d);
        return doctorView(d);
    }

    /** PUT doctor/{uid}: profile; with originPassword a new password; with captcha a new phone. */
    private JsonElement modifyDoctor(Req r, JsonObject me) {
        JsonObject b = json(r);
        String origin = r.p("originPassword");
        String password = str(b, "password");
        need(origin == null ? password == null || password.equals(str(me, "password")) : origin.equals(str(me, "password")),
                400, "originPassword invalid");
        String phone = str(b, "phone");
        if (phone != null && !phone.equals(str(me, "phone"))) {
            need(store.get("doctors", "phone", phone) == null, 400, INVALID);
            checkCaptcha(phone, r.p("captcha"));
        }
        if (b.has("hospital")) {
            JsonObject h = store.get("hospitals", "id", objectId(b, "hospital"));
            if (h == null) {
                throw notFound("hospital");
            }
            me.add("hospital", obj("id", h.get("id")));
        }
        copy(b, me, "realName", "gender", "faviconUrl", "desc", "phone", "password", "busyDays", "projectTypes");
        return doctorView(me);
    }

    private JsonObject doctorView(JsonObject d) {
        JsonObject v = without(d, "password", "customService");
        JsonObject h = store.get("hospitals", "id", objectId(d, "hospital"));
        v.add("hospital", h == null ? JsonNull.INSTANCE : h.deepCopy());
        return v;
    }

    private JsonElement patientView(String pid) {
        JsonObject p = store.get("patients", "id", pid);
        return p == null ? JsonNull.INSTANCE : p.deepCopy();
    }

    /** A row without its doctorUid/patientId, with the doctor and the patient embedded (agendas, projects). */
    private JsonObject withPeople(JsonObject row) {
        JsonObject v = without(row, "doctorUid", "patientId");
        v.add("doctor", doctorView(store.get("doctors", "uid", str(row, "doctorUid"))));
        v.add("patient", patientView(str(row, "patientId")));
        return v;
    }

    /** A row of the table by id, owned by uid (doctorUid): 404 when absent, 103 when someone else's. */
    private JsonObject owned(String table, String id, String uid, String what) {
        JsonObject row = store.get(table, "id", id);
        if (row == null) {
            throw notFound(what);
        }
        need(uid.equals(str(row, "doctorUid")), 103, NOT_OWNER);
        return row;
    }

    // ---------------------------------------------------------------- patients, relations, groups, records

    /** The doctor's relation to the patient; otherwise "not owner". */
    private JsonObject relation(String uid, String pid) {
        for (JsonObject rel : store.rows("relations")) {
            if (uid.equals(str(rel, "doctorUid")) && String.valueOf(pid).equals(str(rel, "patientId"))) {
                return rel;
            }
        }
        throw new Fail(103, NOT_OWNER);
    }

    private JsonObject relationView(JsonObject rel) {
        JsonElement p = patientView(str(rel, "patientId"));
        return obj("id", rel.get("id"), "status", p.isJsonObject() && bool(p.getAsJsonObject(), "status"), "isNew", bool(rel, "isNew"),
                "groupNames", rel.has("groupNames") ? rel.get("groupNames").deepCopy() : new JsonArray(), "patient", p);
    }

    private JsonArray relationList(String uid) {
        return views(store.rows("relations", x -> uid.equals(str(x, "doctorUid"))), this::relationView);
    }

    /** doctor/{uid}/patient[/group|/removegroup|/groupName|/{pid}]; groups are names on the relations. */
    private JsonElement relations(Req r, String uid) {
        String[] s = r.seg;
        if (s.length == 3) {
            return page(relationList(uid), r);
        }
        need(s.length == 4, 404, "resource not found");
        if (s[3].equals("group") || s[3].equals("removegroup")) {
            JsonObject b = json(r);
            String name = str(b, "name");
            need(!empty(name) && b.has("patientIds"), 400, INVALID);
            for (JsonElement pid : b.getAsJsonArray("patientIds")) {
                JsonObject rel = relation(uid, pid.getAsString());
                removeName(rel, name);
                if (s[3].equals("group")) {
                    rel.getAsJsonArray("groupNames").add(name);
                }
            }
            return relationList(uid);
        }
        if (s[3].equals("groupName")) {
            for (JsonObject rel : store.rows("relations", x -> uid.equals(str(x, "doctorUid")))) {
                removeName(rel, r.p("groupName"));
            }
            return relationList(uid);
        }
        JsonObject rel = relation(uid, s[3]);
        if (r.is("DELETE")) {
            store.remove("relations", rel);
            return new JsonObject();
        }
        return relationView(rel);
    }

    private static void removeName(JsonObject rel, String name) {
        if (!rel.has("groupNames") || !rel.get("groupNames").isJsonArray()) {
            rel.add("groupNames", new JsonArray());
        }
        JsonArray names = rel.getAsJsonArray("groupNames");
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).getAsString().equalsIgnoreCase(name)) {
                names.remove(i);
            }
        }
    }

    /** patient/{pid}/message and patient/{pid}/patientRecord[/countInfo|/{id}]. */
    private JsonElement patient(Req r) {
        String[] s = r.seg;
        int n = s.length;
        String uid = str(me(r), "uid");
        String pid = s[1];
        relation(uid, pid);
        if (n == 3 && s[2].equals("message")) {
            need(r.p("fromDoctor") == null || uid.equals(r.p("fromDoctor")), 103, NOT_OWNER);
            return store.add("messages", obj("patientId", pid, "fromDoctor", uid, "message", str(json(r), "message"),
                    "createdTimestamp", now())).deepCopy();
        }
        need(s[2].equals("patientRecord") && n <= 4, 404, "resource not found");
        if (n == 3 && r.get()) {
            String type = r.p("type");
            return page(views(sorted(store.rows("records", x -> pid.equals(str(x, "patientId"))
                    && (empty(type) || type.equals(str(x, "medicalRecordType")))), "diagnoseTimestamp", true), x -> x), r);
        }
        if (n == 3) {
            JsonObject rec = obj("patientId", pid, "creatorId", uid, "creatorName", str(store.get("doctors", "uid", uid), "realName"),
                    "creatorRoleType", "doctor", "recordImgs", new JsonArray(), "createdTimestamp", now());
            applyRecord(json(r), rec);
            need(rec.has("medicalRecordType"), 400, INVALID);
            return store.add("records", rec);
        }
        if (s[3].equals("countInfo")) {
            JsonArray out = new JsonArray();
            for (String type : RECORD_TYPES) {
                out.add(obj("medicalRecordType", type, "count",
                        store.rows("records", x -> pid.equals(str(x, "patientId")) && type.equals(str(x, "medicalRecordType"))).size()));
            }
            return out;
        }
        JsonObject rec = store.get("records", "id", s[3]);
        if (rec == null || !pid.equals(str(rec, "patientId"))) {
            throw notFound("record");
        }
        if (r.get()) {
            return rec;
        }
        need(uid.equals(str(rec, "creatorId")), 103, NOT_OWNER);
        if (r.is("DELETE")) {
            store.remove("records", rec);
            return new JsonObject();
        }
        applyRecord(json(r), rec);
        return rec;
    }

    private static void applyRecord(JsonObject b, JsonObject rec) {
        need(!b.has("medicalRecordType") || RECORD_TYPES.contains(str(b, "medicalRecordType")), 400, INVALID);
        copy(b, rec, "medicalRecordType", "description", "recordImgs", "diagnoseTimestamp");
        rec.addProperty("updatedTimestamp", now());
    }

    // ---------------------------------------------------------------- agenda, projects

    /** doctor/{uid}/agenda[/datetimeList|/{id}]. */
    private JsonElement agendas(Req r, String uid) {
        String[] s = r.seg;
        int n = s.length;
        if (n == 3 && r.get()) {
            String pid = r.p("patientId");
            long from = r.p("startTimestamp") == null ? Long.MIN_VALUE : Long.parseLong(r.p("startTimestamp"));
            long to = r.p("endTimestamp") == null ? Long.MAX_VALUE : Long.parseLong(r.p("endTimestamp"));
            List<JsonObject> list = store.rows("agendas", a -> uid.equals(str(a, "doctorUid")) && (pid == null || pid.equals(str(a, "patientId")))
                    && lng(a, "dateTimestamp") >= from && lng(a, "dateTimestamp") <= to);
            return page(views(sorted(list, "dateTimestamp", false), this::withPeople), r);
        }
        if (n == 3) {
            JsonObject a = obj("doctorUid", uid, "preTimeAmount", 30, "remindDoctor", true, "remindPatient", true,
                    "repeatType", "none", "status", true, "createdTimestamp", now());
            applyAgenda(json(r), a, uid);
            need(a.has("patientId") && a.has("dateTimestamp"), 400, INVALID);
            return withPeople(store.add("agendas", a));
        }
        need(n == 4, 404, "resource not found");
        if (s[3].equals("datetimeList")) {
            long from = Long.parseLong(r.p("startTime"));
            long to = Long.parseLong(r.p("endTime"));
            List<Long> times = new ArrayList<Long>();
            for (JsonObject a : store.rows("agendas", a -> uid.equals(str(a, "doctorUid")))) {
                if (lng(a, "dateTimestamp") >= from && lng(a, "dateTimestamp") <= to) {
                    times.add(lng(a, "dateTimestamp"));
                }
            }
            Collections.sort(times);
            JsonArray out = new JsonArray();
            for (Long t : times) {
                out.add(t);
            }
            return out;
        }
        JsonObject a = owned("agendas", s[3], uid, "agenda");
        if (r.is("DELETE")) {
            store.remove("agendas", a);
            return new JsonObject();
        }
        if (!r.get()) {
            applyAgenda(json(r), a, uid);
        }
        return withPeople(a);
    }

    private void applyAgenda(JsonObject b, JsonObject a, String uid) {
        String pid = objectId(b, "patient");
        if (pid != null) {
            relation(uid, pid);
            a.addProperty("patientId", pid);
        }
        copy(b, a, "dateTimestamp", "detailedInformation", "preTimeAmount", "remindDoctor", "remindPatient", "repeatType", "status");
        a.addProperty("updatedTimestamp", now());
    }

    /** Finished = done (status true) or cancelled (a cancel reason in messages). */
    private static boolean finished(JsonObject p) {
        return bool(p, "status") || !empty(str(p, "messages"));
    }

    /** doctor/{uid}/project[/{id}]. */
    private JsonElement projects(Req r, String uid) {
        String[] s = r.seg;
        if (s.length == 3) {
            String isFinished = r.p("isFinished");
            List<JsonObject> list = store.rows("projects", p -> uid.equals(str(p, "doctorUid"))
                    && (empty(isFinished) || Boolean.parseBoolean(isFinished) == finished(p)));
            return page(views(sorted(list, "createdTimestamp", true), this::withPeople), r);
        }
        need(s.length == 4, 404, "resource not found");
        JsonObject p = owned("projects", s[3], uid, "project");
        if (!r.get()) {
            copy(json(r), p, "messages", "status", "dateTimestamp", "minutesInAdvance", "projectType");
            p.addProperty("updatedTimestamp", now());
        }
        return withPeople(p);
    }

    // ---------------------------------------------------------------- templates

    private JsonArray templateList(String owner) {
        return views(store.rows("templates", t -> owner.equals(str(t, "ownerUid"))), t -> without(t, "ownerUid"));
    }

    /** doctor/{uid}/template[/{id}[/genAgenda.action]]; library templates have ownerUid "admin". */
    private JsonElement templates(Req r, String uid) {
        String[] s = r.seg;
        int n = s.length;
        if (n == 3) {
            if (r.get()) {
                return templateList(uid);
            }
            JsonObject t = obj("ownerUid", uid, "infos", new JsonArray(), "createdTimestamp", now());
            applyTemplate(json(r), t);
            return without(store.add("templates", t), "ownerUid");
        }
        JsonObject t = store.get("templates", "id", s[3]);
        if (t == null) {
            throw notFound("template");
        }
        boolean mine = uid.equals(str(t, "ownerUid"));
        need(mine || "admin".equals(str(t, "ownerUid")), 103, NOT_OWNER);
        if (n == 5 && s[4].equals("genAgenda.action")) {
            return genAgenda(json(r), t, uid);
        }
        need(n == 4, 404, "resource not found");
        if (!r.get()) {
            need(mine, 103, NOT_OWNER);
            if (r.is("DELETE")) {
                store.remove("templates", t);
                return new JsonObject();
            }
            applyTemplate(json(r), t);
        }
        return without(t, "ownerUid");
    }

    private void applyTemplate(JsonObject b, JsonObject t) {
        String type = b.has("type") ? str(b, "type") : str(t, "type");
        need(!empty(type), 400, INVALID);
        for (JsonObject other : store.rows("templates")) {
            need(other == t || !type.equals(str(other, "type")) || !str(t, "ownerUid").equals(str(other, "ownerUid")), 400, INVALID);
        }
        copy(b, t, "type", "infos");
        t.addProperty("updatedTimestamp", now());
    }

    /** One agenda per template info for the patient (patientId or patient.id), counted from startTimestamp or now. */
    private JsonElement genAgenda(JsonObject b, JsonObject t, String uid) {
        String pid = b.has("patient") ? objectId(b, "patient") : str(b, "patientId");
        need(pid != null, 400, INVALID);
        relation(uid, pid);
        long start = b.has("startTimestamp") ? lng(b, "startTimestamp") : b.has("dateTimestamp") ? lng(b, "dateTimestamp") : now();
        Map<String, Long> period = new HashMap<String, Long>();
        period.put("week", 7 * 86400L);
        period.put("month", 30 * 86400L);
        period.put("year", 365 * 86400L);
        for (JsonElement e : t.getAsJsonArray("infos")) {
            JsonObject info = e.getAsJsonObject();
            Long unit = period.get(str(info, "period"));
            store.add("agendas", obj("doctorUid", uid, "patientId", pid, "dateTimestamp", start + lng(info, "amount") * (unit == null ? 86400L : unit),
                    "detailedInformation", str(info, "desc"), "preTimeAmount", 30, "remindDoctor", true, "remindPatient", true,
                    "repeatType", "none", "status", true, "templateId", t.get("id"), "createdTimestamp", now(), "updatedTimestamp", now()));
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- campaigns, files, prescriptions, notes

    private static JsonElement campaignView(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.addProperty("creativeText", encode(str(c, "creativeText")));
        return v;
    }

    /** POST file?fileName=: raw body or multipart/form-data (the part with a filename, else the first part). */
    private JsonElement upload(Req r) {
        need(!r.get(), 404, "resource not found");
        byte[] bytes = r.body;
        String type = r.contentType;
        if (type != null && type.toLowerCase().startsWith("multipart/") && type.contains("boundary=")) {
            String delim = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            String text = new String(r.body, StandardCharsets.ISO_8859_1);
            boolean found = false;
            for (int i = text.indexOf(delim); i >= 0 && !found && !text.startsWith("--", i + delim.length()); ) {
                int headersEnd = text.indexOf("\r\n\r\n", i);
                int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delim, headersEnd + 4);
                if (next < 0) {
                    break;
                }
                String headers = text.substring(i + delim.length(), headersEnd).toLowerCase();
                found = headers.contains("filename=");
                if (found || i == text.indexOf(delim)) {
                    bytes = Arrays.copyOfRange(r.body, headersEnd + 4, next);
                    int ct = headers.indexOf("content-type:");
                    type = ct < 0 ? null : headers.substring(ct + 13).split("\r\n")[0].trim();
                }
                i = next + 2;
            }
        }
        String fileName = empty(r.p("fileName")) ? "upload" : r.p("fileName");
        int id = store.nextId("files");
        String ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        String name = id + ext;
        String guessed = name.endsWith(".mp3") ? "audio/mpeg" : URLConnection.guessContentTypeFromName(name);
        type = guessed != null ? guessed : type == null || type.startsWith("multipart/") ? "application/octet-stream" : type;
        store.fileBytes.put(name, bytes);
        String url = serverUrl() + "file/" + name;
        store.table("files").add(obj("id", id, "name", name, "fileName", fileName, "contentType", type,
                "size", bytes.length, "createdTimestamp", now(), "url", url));
        return obj("url", url);
    }

    /** The main-server prescription for a JDT entry (jingfang or prescription id), created from it on first use. */
    private JsonElement prescription(String uuid, String name) {
        JsonObject p = store.get("prescriptions", "uuid", uuid);
        if (p != null) {
            return p;
        }
        JsonObject e = store.get("jingfangs", "id", uuid);
        e = e != null ? e : store.get("jdtPrescriptions", "id", uuid);
        if (e == null && empty(name)) {
            throw notFound("prescription");
        }
        e = e != null ? e : new JsonObject();
        String drugs = joined(e.getAsJsonArray("drugs"));
        p = obj("uuid", uuid, "dicationName", !empty(name) ? name : e.has("名称") ? str(e, "名称") : str(e, "方剂"),
                "indications", e.has("主治") ? str(e, "主治") : joined(e.getAsJsonArray("symptoms")), "knowledgeId", uuid,
                "medicationSource", e.has("source") ? str(e, "source") : String.valueOf(str(e, "出处")),
                "oldMedicationParts", drugs, "nowMedicationParts", e.has("现代剂量") ? str(e, "现代剂量") : drugs);
        return store.add("prescriptions", p);
    }

    private static String joined(JsonArray a) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : a == null ? new JsonArray() : a) {
            sb.append(sb.length() == 0 ? "" : "，").append(e.getAsString());
        }
        return sb.toString();
    }

    /** doctor/comment/{uid}[/{prescriptionId for GET, POST | noteId for PUT, DELETE}]. */
    private JsonElement notes(Req r) {
        String[] s = r.seg;
        int n = s.length;
        need(n == 3 || n == 4, 404, "resource not found");
        String uid = str(me(r, s[2]), "uid");
        if (n == 4 && r.is("POST")) {
            if (store.get("prescriptions", "id", s[3]) == null) {
                throw notFound("prescription");
            }
            JsonObject note = obj("doctorUid", uid, "prescriptionId", Integer.parseInt(s[3]), "comments", "",
                    "commentImgs", new JsonArray(), "createdTimestamp", now(), "updatedTimestamp", now());
            copy(json(r), note, "comments", "commentImgs");
            return noteView(store.add("notes", note));
        }
        if (n == 4 && !r.get()) {
            JsonObject note = owned("notes", s[3], uid, "note");
            if (r.is("DELETE")) {
                store.remove("notes", note);
                return new JsonObject();
            }
            copy(json(r), note, "comments", "commentImgs");
            note.addProperty("updatedTimestamp", now());
            return noteView(note);
        }
        return views(sorted(store.rows("notes", x -> uid.equals(str(x, "doctorUid")) && (n == 3 || s[3].equals(str(x, "prescriptionId")))),
                "updatedTimestamp", true), this::noteView);
    }

    private JsonObject noteView(JsonObject note) {
        JsonObject v = without(note, "doctorUid", "prescriptionId");
        JsonObject p = store.get("prescriptions", "id", str(note, "prescriptionId"));
        v.add("prescription", p == null ? JsonNull.INSTANCE : p.deepCopy());
        return v;
    }

    // ---------------------------------------------------------------- JDT (/api/jat/), no envelope

    private JsonElement jdt(Req r) {
        String path = String.join("/", r.seg);
        switch (path) {
            case "symptom/hint":
                return hint(store.strings("symptoms"), r.p("input"));
            case "drug/hint":
                return hint(store.strings("drugs"), r.p("input"));
            case "symptom/association":
                return association("symptoms", terms(r, "input"));
            case "drug/association":
                return association("drugs", terms(r, "input"));
            case "jingfangs/search": {
                List<String> sources = terms(r, "sources");
                List<String> symptoms = terms(r, "symptoms");
                List<String> drugs = terms(r, "drugs");
                return objects(store.rows("jingfangs", j -> (sources.isEmpty() || sources.contains(str(j, "source")))
                        && termsOf(j, "symptoms").containsAll(symptoms) && termsOf(j, "drugs").containsAll(drugs)), r);
            }
            case "search/presc/drug/multi":
            case "search/symptom/multi": {
                List<String> chosen = terms(r, "input");
                String field = path.contains("drug") ? "drugs" : "symptoms";
                return objects(store.rows("jdtPrescriptions", p -> !chosen.isEmpty() && termsOf(p, field).containsAll(chosen)), r);
            }
            case "book/name": {
                List<String> names = new ArrayList<String>();
                for (JsonObject b : store.rows("books")) {
                    names.add(str(b, "name"));
                }
                return chunks(names);
            }
            case "drug/name": {
                List<String> names = new ArrayList<String>();
                for (JsonObject d : store.rows("drugInfos")) {
                    names.add(str(d, "name"));
                }
                return chunks(names);
            }
            case "book/content": {
                JsonObject b = store.get("books", "name", r.p("input"));
                return views(b == null ? Collections.<JsonObject>emptyList() : Collections.singletonList(b),
                        x -> obj("result", obj("content", str(x, "content"))));
            }
            case "drug/info": {
                JsonObject d = store.get("drugInfos", "name", r.p("input"));
                return views(d == null ? Collections.<JsonObject>emptyList() : Collections.singletonList(d),
                        x -> obj("_id", obj("$oid", String.format("%024x", store.rows("drugInfos").indexOf(x) + 1)), "result", x.deepCopy()));
            }
            default:
                throw new IllegalArgumentException(path);
        }
    }

    /** Terms containing the keyword, those starting with it first. */
    private static JsonObject hint(List<String> vocabulary, String keyword) {
        List<String> prefix = new ArrayList<String>();
        List<String> inner = new ArrayList<String>();
        for (String term : empty(keyword) ? Collections.<String>emptyList() : vocabulary) {
            if (term.startsWith(keyword.trim())) {
                prefix.add(term);
            } else if (term.contains(keyword.trim())) {
                inner.add(term);
            }
        }
        prefix.addAll(inner);
        return result(prefix);
    }

    /** Terms co-occurring with all the chosen ones in the formulas, most frequent first. */
    private JsonObject association(String field, List<String> chosen) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        List<JsonObject> entries = store.rows("jingfangs");
        entries.addAll(store.rows("jdtPrescriptions"));
        for (JsonObject e : entries) {
            List<String> terms = termsOf(e, field);
            if (!chosen.isEmpty() && terms.containsAll(chosen)) {
                for (String t : terms) {
                    if (!chosen.contains(t)) {
                        counts.put(t, counts.containsKey(t) ? counts.get(t) + 1 : 1);
                    }
                }
            }
        }
        List<String> out = new ArrayList<String>(counts.keySet());
        out.sort((a, b) -> counts.get(b) - counts.get(a));
        return result(out);
    }

    private static JsonObject result(List<String> terms) {
        JsonArray a = new JsonArray();
        for (String t : terms) {
            a.add(t);
        }
        return obj("result", a, "num", terms.size());
    }

    /** J paging: page from 1, JDT_PAGE_SIZE per page. */
    private static JsonObject objects(List<JsonObject> hits, Req r) {
        int from = (Math.max(r.i("page", 1), 1) - 1) * JDT_PAGE_SIZE;
        JsonArray out = new JsonArray();
        for (int i = from; i < hits.size() && i < from + JDT_PAGE_SIZE; i++) {
            out.add(hits.get(i).deepCopy());
        }
        return obj("objects", out);
    }

    /** The names in three chunks (so at least two lists when there are two names): {result:[[..],[..],..]}. */
    private static JsonObject chunks(List<String> names) {
        int size = Math.max(1, (names.size() + 2) / 3);
        JsonArray out = new JsonArray();
        for (int i = 0; i < names.size(); i += size) {
            JsonArray chunk = new JsonArray();
            for (String name : names.subList(i, Math.min(i + size, names.size()))) {
                chunk.add(name);
            }
            out.add(chunk);
        }
        return obj("result", out);
    }

    private static List<String> termsOf(JsonObject entry, String field) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : entry.has(field) ? entry.getAsJsonArray(field) : new JsonArray()) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** A list parameter: JSON array, comma list (, or ，) or repeated parameter. */
    private static List<String> terms(Req r, String name) {
        List<String> out = new ArrayList<String>();
        for (String v : r.query.containsKey(name) ? r.query.get(name) : Collections.<String>emptyList()) {
            v = v.trim();
            List<String> parts = new ArrayList<String>();
            try {
                for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) {
                    parts.add(e.getAsString());
                }
            } catch (RuntimeException notJsonArray) {
                parts = Arrays.asList(v.replaceAll("^\\[|]$", "").split("[,，]"));
            }
            for (String p : parts) {
                p = p.trim().replaceAll("^\"(.*)\"$", "$1");
                if (!p.isEmpty() && !out.contains(p)) {
                    out.add(p);
                }
            }
        }
        return out;
    }
}
