package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the tournament server, written for this project: the real server cannot be had
 * here. It answers the app's calls on http://localhost:8765 (/api/v1/, /api/v2/, POST /graphql and
 * /media/) from the data in stubs/stubserver/seed.json, which it keeps in memory and changes as
 * the app creates, updates and deletes records.
 */
public class TournamentServer {

    public static final int PORT = Integer.getInteger("stubserver.port", 8765);
    public static final String BASE = "http://localhost:" + PORT;
    public static final String API_KEY = "cockpit-api-key";

    private static HttpServer server;
    static File uploads;

    /** Who may call a route: the v1 key, a signed-in user, either one, or anyone. */
    enum Auth { KEY, USER, ANY, NONE }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        String method;
        Pattern pattern;
        Auth auth;
        Handler handler;
    }

    static final List<Route> ROUTES = new ArrayList<>();

    /** Adds a route; the path is a regex after /api/ or / ("v1/tournaments/(\\d+).json"). */
    static void route(String method, String path, Auth auth, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile(path.replace(".", "\\.").replace("{id}", "(\\w+)"));
        r.auth = auth;
        r.handler = handler;
        ROUTES.add(r);
    }

    /** An answer with a 4xx status and {"errors":{field:[message]}}. */
    static class ApiError extends RuntimeException {
        int status;
        String field;

        ApiError(int status, String field, String message) {
            super(message);
            this.status = status;
            this.field = field;
        }
    }

    /** One request: the path groups, the query, the body fields (form, multipart or JSON, flattened) and files. */
    static class Req {
        String method;
        String[] p;
        Map<String, String> q = new HashMap<>();
        Map<String, String> f = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        JSONObject user;

        /** A query or body value, or null. */
        String v(String name) {
            return f.containsKey(name) ? f.get(name) : q.get(name);
        }

        int i(String name, int def) {
            String s = v(name);
            try {
                return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A field of an entity, sent as "entity[name]" or plain "name". */
        String fld(String entity, String name) {
            String s = f.get(entity + "[" + name + "]");
            return s != null ? s : f.get(name);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Tournament server on " + BASE);
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM (port in use means one already runs) and returns when it accepts connections. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            Api.register();
            Store.load();
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            uploads = Files.createTempDirectory("stubserver-uploads").toFile();
            s.createContext("/", TournamentServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // Another one already answers on the port.
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reloads the seed into the store. */
    public static void reset() {
        Store.load();
    }

    /** The data the server hands out, for tests that change it. */
    public static JSONObject data() {
        return Store.db;
    }

    static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
                return;
            }
            Req r = new Req();
            r.method = ex.getRequestMethod();
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            parseQuery(ex.getRequestURI().getRawQuery(), r.q);
            parseBody(ex, r);
            String rel = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            Object answer;
            try {
                answer = dispatch(r, rel, ex);
            } catch (ApiError e) {
                answer = errors(e.field, e.getMessage());
                send(ex, e.status, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, errors("server", String.valueOf(t)).toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } catch (Exception ignored) {
            }
        }
    }

    static Object dispatch(Req r, String rel, HttpExchange ex) throws Exception {
        boolean pathFound = false;
        for (Route route : ROUTES) {
            Matcher m = route.pattern.matcher(rel);
            if (!m.matches()) continue;
            pathFound = true;
            if (!route.method.equals(r.method)) continue;
            r.p = new String[m.groupCount()];
            for (int i = 0; i < r.p.length; i++) r.p[i] = m.group(i + 1);
            authorize(r, route.auth);
            if (rel.matches("v1/tournaments/\\w+\\.json")) appUpdate(r, ex);
            synchronized (Store.class) {
                return route.handler.handle(r);
            }
        }
        if (pathFound) throw new ApiError(405, "method", "is not allowed");
        throw new ApiError(404, "path", "not found");
    }

    static void authorize(Req r, Auth auth) {
        String h = r.headers.getOrDefault("authorization", "");
        // The GraphQL search sends the key alone, in an api-key header.
        boolean key = h.equals("Token " + API_KEY) || API_KEY.equals(r.headers.get("api-key"));
        if (h.startsWith("Bearer ")) r.user = Store.userForToken(h.substring(7));
        if (auth == Auth.KEY && !key) throw new ApiError(401, "api_key", "is invalid");
        if (auth == Auth.USER && r.user == null) throw new ApiError(401, "token", "is invalid");
        if (auth == Auth.ANY && !key && r.user == null) throw new ApiError(401, "token", "is invalid");
    }

    /** Sends x-app-update when the app-version header is older than the minimum in the data. */
    static void appUpdate(Req r, HttpExchange ex) {
        String version = r.headers.get("app-version");
        if (version != null && compareVersions(version, Store.db.optString("min_app_version", "0")) < 0) {
            ex.getResponseHeaders().add("x-app-update", Store.db.optString("min_app_version"));
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject errors(String field, String message) throws Exception {
        return new JSONObject().put("errors", new JSONObject().put(field, new JSONArray().put(message)));
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves the seed media and the uploaded files (/media/uploads/...). */
    static void media(HttpExchange ex, String name) throws Exception {
        name = URLDecoder.decode(name, "UTF-8");
        File file = name.startsWith("uploads/") ? new File(uploads, name.substring(8))
                : new File(Store.dir(), "media/" + name);
        if (name.contains("..") || !file.isFile()) {
            send(ex, 404, errors("path", "not found").toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, Files.readAllBytes(file.toPath()), type);
    }

    static void parseQuery(String raw, Map<String, String> into) throws Exception {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key(k), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The app's multipart keys lack their closing bracket ("trip[status"): close any open one. */
    static String key(String k) {
        int open = k.length() - k.replace("[", "").length();
        int close = k.length() - k.replace("]", "").length();
        return open > close ? k + "]" : k;
    }

    static void parseBody(HttpExchange ex, Req r) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (type.startsWith("application/json") || body[0] == '{') {
            flatten(new JSONObject(new String(body, StandardCharsets.UTF_8)), "", r.f);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.f);
        }
    }

    /** {"trip":{"status":"x"}} becomes trip[status]=x; top-level keys stay as they are. */
    static void flatten(JSONObject o, String prefix, Map<String, String> into) throws Exception {
        for (String k : o.keySet()) {
            String name = prefix.isEmpty() ? k : prefix + "[" + k + "]";
            Object v = o.get(k);
            if (v instanceof JSONObject) flatten((JSONObject) v, name, into);
            else if (v != JSONObject.NULL) into.put(name, String.valueOf(v));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) throws Exception {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = key(param(head, "name"));
            String filename = param(head, "filename");
            if (filename != null) {
                if (content.length > 0) r.files.put(name, saveUpload(filename, content));
            } else {
                r.f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String param(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Keeps an uploaded file and answers its URL. */
    static String saveUpload(String filename, byte[] content) throws Exception {
        String dir = UUID.randomUUID().toString().substring(0, 8);
        String clean = new File(filename).getName().replaceAll("[^\\w.-]", "_");
        File file = new File(new File(uploads, dir), clean);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return BASE + "/media/uploads/" + dir + "/" + clean;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
