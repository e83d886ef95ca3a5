/*
 * Routes each request by its first path segment to a tier. A school needs hasServer, and /wkt uses
 * the room that config names as wktRoom. Anything else gets a 404. Paths under /files/ are read
 * straight from the data or uploads folder. All other paths have their query string and form or
 * multipart body parsed into a Req and passed to Api.dispatch. Whether Api returns or throws the
 * Reply, its JSON body is sent with every "{files}" replaced by the tier's base URL plus /files. A
 * null body gives a 404, and any exception gives a 500.
 */
package cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the school's cloud server (not the real product): a small working replacement
 * written on the JDK's com.sun.net.httpserver with Gson, serving only the endpoints the student
 * app calls. One process serves the three login tiers under different base paths:
 * /cloud (cloud, serverType 1), /school/{schoolKey} (school server, 2), /room/{roomId}
 * (classroom box, 3) and /wkt (the box of the room config.json names, as reached by its IP).
 * It reads its data from a data folder (JSON files + files/) and keeps what
 * it is sent (answers, uploads, password, mobile, avatar, school year, sessions) in memory and
 * in state.json + uploads/ of a working folder. Captchas are printed on the console where an
 * SMS would be sent, and are also given to tests by {@link #lastCaptcha(String)}.
 *
 * Start: {@code CloudServer s = CloudServer.start(9999, new File("stubs/cloud/data"));} ...
 * {@code s.stop();} or {@code java cloud.CloudServer [port] [dataDir] [workDir]}.
 */
public class CloudServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final File dataDir;
    final File workDir;
    final String host;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    int port;

    // data folder contents
    JsonObject config;
    JsonArray schools, rooms, classes, lessons, users, courses, tests, appmenu;
    JsonObject resources, books, update;
    // state kept in workDir/state.json
    JsonObject state;
    final Map<String, String> captchas = new HashMap<>();   // "mobile|type" -> code
    final Map<String, Long> captchaTimes = new HashMap<>();
    private final Api api = new Api(this);

    private CloudServer(int port, File dataDir, File workDir) throws IOException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        load();
        host = config.has("host") ? config.get("host").getAsString() : "cloud.example";
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** Starts on port (0 = any free port) with the data folder and a fresh temporary working folder. */
    public static CloudServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, Files.createTempDirectory("cloud-work").toFile());
    }

    /** Starts with a working folder that keeps state.json and uploads/ between runs. */
    public static CloudServer start(int port, File dataDir, File workDir) throws IOException {
        return new CloudServer(port, dataDir, workDir);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    /** Base URL of the cloud tier, e.g. http://cloud.example:9999/cloud. */
    public String getCloudUrl() {
        return "http://" + host + ":" + port + "/cloud";
    }

    /** The last captcha made for this mobile number (any type), or null. */
    public String lastCaptcha(String mobile) {
        synchronized (api) {
            String best = null;
            long bestTime = Long.MIN_VALUE;
            for (Map.Entry<String, String> e : captchas.entrySet()) {
                if (e.getKey().startsWith(mobile + "|") && captchaTimes.get(e.getKey()) > bestTime) {
                    best = e.getValue();
                    bestTime = captchaTimes.get(e.getKey());
                }
            }
            return best;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        File data = new File(args.length > 1 ? args[1] : "stubs/cloud/data");
        File work = new File(args.length > 2 ? args[2] : "target/cloud-work");
        CloudServer s = start(port, data, work);
        System.out.println("[cloud] serving " + s.getCloudUrl() + " (data " + data.getAbsolutePath()
                + ", work " + work.getAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- data and state

    private void load() throws IOException {
        config = read("config.json").getAsJsonObject();
        schools = read("schools.json").getAsJsonArray();
        rooms = read("rooms.json").getAsJsonArray();
        classes = read("classes.json").getAsJsonArray();
        lessons = read("lessons.json").getAsJsonArray();
        users = read("users.json").getAsJsonArray();
        courses = read("courses.json").getAsJsonArray();
        tests = read("tests.json").getAsJsonArray();
        resources = read("resources.json").getAsJsonObject();
        books = read("books.json").getAsJsonObject();
        appmenu = read("appmenu.json").getAsJsonArray();
        update = read("update.json").getAsJsonObject();
        File sf = new File(workDir, "state.json");
        state = sf.exists() ? new JsonParser().parse(new String(Files.readAllBytes(sf.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        for (String k : new String[]{"users", "sessions", "submissions", "deletedWrong", "viewed"}) {
            if (!state.has(k)) state.add(k, new JsonObject());
        }
    }

    private JsonElement read(String name) throws IOException {
        byte[] b = Files.readAllBytes(new File(dataDir, name).toPath());
        return new JsonParser().parse(new String(b, StandardCharsets.UTF_8));
    }

    synchronized void saveState() {
        try {
            workDir.mkdirs();
            Files.write(new File(workDir, "state.json").toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("[cloud] cannot write state: " + e);
        }
    }

    File uploadDir(String userId) {
        File d = new File(new File(workDir, "uploads"), userId);
        d.mkdirs();
        return d;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request as seen by a handler. */
    static class Req {
        String tier;            // "cloud", "school", "room"
        JsonObject school;      // school of the school/room tier
        JsonObject room;        // room of the room tier
        String base;            // full base URL of the tier, e.g. http://cloud.example:9999/school/s01
        String path;            // path after the base
        String token;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0).trim();
        }
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    /** Thrown by handlers to answer with a JSON body. */
    static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject body;

        Reply(int status, String msg, JsonElement result) {
            super(msg, null, false, false);
            body = new JsonObject();
            body.addProperty("status", status);
            body.addProperty("msg", msg);
            if (result != null) body.add("result", result);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String full = ex.getRequestURI().getRawPath();
            Req r = new Req();
            String[] seg = full.split("/");
            String baseName;
            if (seg.length > 1 && seg[1].equals("cloud")) {
                r.tier = "cloud";
                baseName = "/cloud";
            } else if (seg.length > 2 && seg[1].equals("school") && (r.school = find(schools, "schoolKey", seg[2])) != null
                    && bool(r.school, "hasServer")) {
                r.tier = "school";
                baseName = "/school/" + seg[2];
            } else if (seg.length > 2 && seg[1].equals("room") && (r.room = find(rooms, "id", seg[2])) != null) {
                r.tier = "room";
                r.school = find(schools, "schoolKey", str(r.room, "schoolKey"));
                baseName = "/room/" + seg[2];
            } else if (seg.length > 1 && seg[1].equals("wkt") && (r.room = find(rooms, "id", str(config, "wktRoom"))) != null) {
                r.tier = "room";                     // the classroom box reached by its typed IP
                r.school = find(schools, "schoolKey", str(r.room, "schoolKey"));
                baseName = "/wkt";
            } else {
                send(ex, 404, "text/plain", "no such server".getBytes(StandardCharsets.UTF_8));
                return;
            }
            r.base = "http://" + (baseName.equals("/wkt") ? ex.getRequestHeaders().getFirst("Host") : host + ":" + port) + baseName;
            r.path = full.substring(baseName.length());
            r.token = ex.getRequestHeaders().getFirst("token");
            if (r.path.startsWith("/files/")) {
                serveFile(ex, URLDecoder.decode(r.path.substring(7), "UTF-8"));
                return;
            }
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            readBody(ex, r);
            JsonObject body;
            try {
                Reply reply = api.dispatch(r);
                body = reply == null ? null : reply.body;
            } catch (Reply reply) {
                body = reply.body;
            }
            if (body == null) {
                send(ex, 404, "text/plain", ("unknown endpoint " + r.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = GSON.toJson(body).replace("{files}", r.base + "/files");
            send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = null;
        if (name.startsWith("u/")) {                 // uploads of a user: u/<userId>/<file>
            f = new File(new File(workDir, "uploads"), name.substring(2));
        } else if (!name.contains("/")) {
            f = new File(new File(dataDir, "files"), name);
        }
        if (f == null || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseQuery(String raw, Map<String, List<String>> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        }
        byte[] body = bo.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
        }
    }

    private static void parseMultipart(byte[] b, byte[] delim, Req r) {
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;                                           // CRLF after the delimiter
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) {
                Part p = new Part();
                p.name = name;
                p.filename = filename;
                p.data = data;
                r.files.add(p);
            } else if (name != null) {
                r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 4;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject find(JsonArray arr, String key, String value) {
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, key))) return o;
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).getAsBoolean();
    }

    static JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key)) parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }
}
