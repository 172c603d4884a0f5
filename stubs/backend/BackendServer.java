// Stands in for the app's backend server (the ".../plb_bsm/" HTTP API): a small JDK HTTP server over the in-memory Store.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One API call: the parameters it got, answered with an envelope {code, msg, data}. */
    interface Handler {
        JSONObject handle(Req q);
    }

    /** Query and form parameters merged, plus the file part of a multipart upload. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        int i(String k) {
            Double d = Store.num(s(k));
            return d == null ? 0 : d.intValue();
        }

        Double d(String k) {
            return Store.num(s(k));
        }
    }

    static final String PREFIX = "/plb_bsm/";
    static final Store store = new Store();
    private static final Map<String, Handler> routes = new HashMap<>();
    private static HttpServer server;

    static {
        UserApi.register(routes);
        GymApi.register(routes);
        ShopApi.register(routes);
        MiscApi.register(routes);
    }

    private BackendServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) and returns its port; a later call returns the running port. */
    public static synchronized int start(int port) {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try {
            synchronized (store) {
                store.load();
            }
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", BackendServer::serve);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot start on port " + port, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening on http://127.0.0.1:" + port + PREFIX);
        Thread.currentThread().join();
    }

    /** Puts the store back to the seed (users, orders, codes and uploads made since are dropped). */
    public static void reset() {
        synchronized (store) {
            store.load();
        }
    }

    /** The last SMS code the server "sent" to this phone, or null. */
    public static String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** Moves a gym order's start time back by the given minutes (tests can't wait hours for the finishing rule). */
    public static void backdateGymOrder(int orderId, int minutes) {
        synchronized (store) {
            JSONObject o = store.gymOrder(orderId);
            if (o != null) {
                o.put("start_time", Store.fmt(Store.time(o.getString("start_time")).minusMinutes(minutes)));
            }
        }
    }

    /** The admin's review, which no app screen does: sets the state of the user's applications (2 passed, 3 refused). */
    public static void reviewApplication(int userId, int state) {
        synchronized (store) {
            for (JSONObject a : store.applications) {
                if (a.getIntValue("user_id") == userId) {
                    a.put("state", state);
                }
            }
        }
    }

    /** The admin closes a user's account: the user is gone from the store (as are the lists that count it). */
    public static void removeUser(int userId) {
        synchronized (store) {
            store.users.removeIf(u -> u.getIntValue("user_id") == userId);
        }
    }

    /** The admin takes every article down: the article list is then empty from its first page. */
    public static void removeArticles() {
        synchronized (store) {
            store.articles.clear();
        }
    }

    static JSONObject ok(String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    static JSONObject fail(String msg) {
        return fail(msg, null);
    }

    static JSONObject fail(String msg, Object data) {
        JSONObject r = ok(msg, data);
        r.put("code", 1);
        return r;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + server.getAddress().getPort();
            }
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            if (name.startsWith("images/") || name.startsWith("upload/")) {
                serveFile(ex, name);
                return;
            }
            Req q = new Req();
            parseQuery(ex.getRequestURI().getRawQuery(), q.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, q);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), q.p);
            }
            Handler h = routes.get(name);
            JSONObject answer;
            if (h == null) {
                answer = fail("接口不存在");
                answer.put("code", 404);
            } else {
                synchronized (store) {
                    store.base = "http://" + host + PREFIX;
                    answer = h.handle(q);
                }
            }
            send(ex, "application/json;charset=UTF-8", JSON.toJSONString(answer,
                    SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JSONObject answer = fail("服务器错误");
            answer.put("code", 500);
            send(ex, "application/json;charset=UTF-8", JSON.toJSONString(answer,
                    SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String file = name.substring(name.indexOf('/') + 1);
        if (name.startsWith("upload/")) {
            synchronized (store) {
                bytes = store.uploads.get(file);
            }
        } else if (file.matches("[A-Za-z0-9_.-]+")) {
            Path p = Paths.get(Store.dir(), "images", file);
            if (Files.isRegularFile(p)) {
                bytes = Files.readAllBytes(p);
            }
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String lower = file.toLowerCase();
        send(ex, lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp" : "image/jpeg", bytes);
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits k=v&k=v; values may arrive unencoded, so a '%' without two hex digits stays as it is. */
    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq == 0) {
                continue;
            }
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
                i++;
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** multipart/form-data: text parts become parameters, the part with a filename becomes the file. */
    private static void parseMultipart(byte[] body, String type, Req q) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        if (boundary.contains(";")) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2);
            String partName = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (fileName != null) {
                q.fileName = fileName;
                q.file = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            } else if (partName != null) {
                q.p.put(partName, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
