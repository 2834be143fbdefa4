/*
 * Stands in for the app's API server (user centre, BBS gateway and biz, messages, push bind), which
 * cannot be had: a small HTTP server on 127.0.0.1 that answers every endpoint the app calls from its
 * own data in memory (Store, seeded from stubs/server/seed.json). It also serves the captcha page,
 * uploaded images, generated placeholder images, share pages and the upgrade package.
 * The SMS gateway is stood in for by the console: each code sent is printed and kept for lastSmsCode().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    static final String DEFAULT_SEED = "stubs/server/seed.json";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** phone → last SMS code sent (the console's stand-in for the SMS gateway). */
    static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** captcha challenge id → answer; the last one shown is kept for solveCaptcha(). */
    static final Map<String, Integer> CHALLENGES = new ConcurrentHashMap<>();
    static volatile String lastChallenge;
    /** tickets handed out by the captcha page, good for one request each. */
    static final Map<String, Long> TICKETS = new ConcurrentHashMap<>();

    private final HttpServer server;
    final Store store;
    final Api api;

    static class ApiError extends RuntimeException {
        final int code;
        Object data;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Part {
        String name, fileName, contentType;
        byte[] bytes;
    }

    /** One request: its parameters from the query, the form body or the multipart fields. */
    static class Req {
        String method, path, base, token;
        HttpExchange ex;
        Map<String, String> p = new LinkedHashMap<>();
        List<Part> files = new ArrayList<>();
        Store.User user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k) {
            String v = s(k);
            if (v.isEmpty()) throw new ApiError(400, "缺少参数" + k);
            return v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).replace("\"", ""));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The first non-empty value of a header (the app may send one twice). */
        String header(String k) {
            List<String> vs = ex.getRequestHeaders().get(k);
            if (vs != null) for (String v : vs) if (v != null && !v.isEmpty()) return v;
            return "";
        }

        /** The path made absolute on this server, as the app sees it. */
        String url(String path) {
            return path == null || path.isEmpty() || !path.startsWith("/") ? path : base + path;
        }
    }

    private StubServer(int port, Path seed) throws IOException {
        store = new Store(seed);
        api = new Api(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        Path p = Paths.get(seedPath);
        if (!Files.exists(p) && Files.exists(Paths.get("..", seedPath))) p = Paths.get("..", seedPath);
        return new StubServer(port, p);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to this phone (what the user would read on the phone), or null. */
    public static String lastSmsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    /**
     * Solves the captcha page shown last, as the user would, and returns the text the page hands to
     * the app's bridge WIKAndroid.msgToApp, e.g. {"code":"200","ticket":"…"}.
     */
    public static String solveCaptcha() {
        String id = lastChallenge;
        return verifyCaptcha(id, id == null ? "" : String.valueOf(CHALLENGES.get(id)));
    }

    static String verifyCaptcha(String id, String answer) {
        Integer expected = id == null ? null : CHALLENGES.remove(id);
        if (expected == null || !answer.trim().equals(String.valueOf(expected))) {
            return GSON.toJson(Api.m("code", "400", "message", "答案不正确"));
        }
        String ticket = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        TICKETS.put(ticket, System.currentTimeMillis() + 10 * 60000);
        return GSON.toJson(Api.m("code", "200", "ticket", ticket));
    }

    /** Takes a ticket once; true when it was handed out by the captcha page and is not stale. */
    static boolean takeTicket(String ticket) {
        Long until = ticket.isEmpty() ? null : TICKETS.remove(ticket);
        return until != null && until > System.currentTimeMillis();
    }

    static String newSmsCode(String phone) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        SMS_CODES.put(phone, code);
        System.out.println("[stub-server] SMS to " + phone + ": code " + code);
        return code;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            // the app may put its host type (PRO/TEST) in front of every path
            path = path.replaceFirst("^/(PRO|TEST|UNKNOWN)(?=/|$)", "");
            path = path.replaceAll("/+$", "");
            r.path = path.isEmpty() ? "/" : path;
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
            }
            r.token = r.header("token");
            synchronized (store) {
                if (!r.token.isEmpty()) r.user = store.users.get(store.tokens.get(r.token));
                if (servePage(r)) return;
                Object data;
                try {
                    data = api.call(r);
                } catch (ApiError e) {
                    sendJson(ex, e.code == 404 && e.getMessage().equals("接口不存在") ? 404 : 200,
                            envelope(e.code, e.getMessage(), e.data));
                    return;
                }
                sendJson(ex, 200, envelope(200, "ok", data));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "服务器错误: " + e, null));
        } finally {
            ex.close();
        }
    }

    static String envelope(int code, String message, Object data) {
        Map<String, Object> m = Api.m("code", code, "message", message, "date", System.currentTimeMillis(), "redirect", "");
        if (data != null) m.put("data", data);
        return GSON.toJson(m);
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into fields (into r.p) and file parts (into r.files). */
    static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            for (String line : head.split("\r\n")) {
                String low = line.toLowerCase();
                if (low.startsWith("content-disposition")) {
                    part.name = line.replaceFirst("(?i).*[; ]name=\"([^\"]*)\".*", "$1");
                    if (low.contains("filename=")) part.fileName = line.replaceFirst("(?i).*filename=\"([^\"]*)\".*", "$1");
                } else if (low.startsWith("content-type")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (part.fileName != null) r.files.add(part);
            else r.p.put(part.name, new String(part.bytes, StandardCharsets.UTF_8).replace("\"", ""));
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- pages and files served from this host ----

    private boolean servePage(Req r) throws IOException {
        String path = r.path;
        if (path.endsWith("/captcha/captcha")) {
            int a = 1 + (int) (Math.random() * 9), b = 1 + (int) (Math.random() * 9);
            String id = store.nextId();
            CHALLENGES.put(id, a + b);
            lastChallenge = id;
            String verify = path.replace("/captcha/captcha", "/captcha/verify");
            html(r, "安全验证", "<p>请计算 " + a + " + " + b + " = ?</p>"
                    + "<input id='a' type='number'><button onclick='go()'>验证</button><p id='e'></p>"
                    + "<script>function go(){var x=new XMLHttpRequest();x.open('GET','" + verify + "?id=" + id
                    + "&answer='+encodeURIComponent(document.getElementById('a').value));x.onload=function(){"
                    + "var o=JSON.parse(x.responseText);if(o.code!='200'){document.getElementById('e').innerText=o.message;}"
                    + "if(window.WIKAndroid){WIKAndroid.msgToApp(x.responseText);}};x.send();}</script>");
            return true;
        }
        if (path.endsWith("/captcha/verify")) {
            sendJson(r.ex, 200, verifyCaptcha(r.s("id"), r.s("answer")));
            return true;
        }
        if (path.startsWith("/img/")) {
            send(r.ex, 200, "image/png", png(path.hashCode()));
            return true;
        }
        if (path.startsWith("/files/")) {
            Store.Upload u = store.uploads.get(path.substring(7).replaceFirst("\\..*", ""));
            if (u == null) send(r.ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(r.ex, 200, u.contentType, u.bytes);
            return true;
        }
        if (path.startsWith("/download/")) {
            if (path.substring(10).equals(store.seed.version.file)) send(r.ex, 200, "application/vnd.android.package-archive", api.upgradePackage());
            else send(r.ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (path.startsWith("/share/")) {
            String[] kv = path.substring(7).split("/");
            String[] page = kv.length == 2 ? api.sharePage(kv[0], kv[1]) : null;
            if (page == null) send(r.ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else html(r, page[0], page[1]);
            return true;
        }
        if (path.equals("/flow/privacy_agreement") || path.equals("/flow/user_agreement")) {
            boolean privacy = path.endsWith("privacy_agreement");
            html(r, privacy ? "隐私协议" : "用户协议", privacy
                    ? "<p>我们只收集提供服务所必需的信息：手机号、设备标识和您发布的内容。</p>"
                    : "<p>使用本服务即表示您同意遵守社区公约，文明发言。</p>");
            return true;
        }
        return false;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void html(Req r, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        send(r.ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A 48x48 PNG of one colour picked from the seed, so each placeholder image looks different. */
    static byte[] png(int seed) throws IOException {
        int w = 48;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (seed >> 16);
                raw[o + 1] = (byte) (seed >> 8);
                raw[o + 2] = (byte) seed;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater())) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** Usage: StubServer [port (0 = any free port)] [seed.json]. Prints the port it listens on. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println(s.getPort());
        System.out.println("[stub-server] listening on " + s.getBaseUrl());
    }
}
