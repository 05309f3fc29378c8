/*
 * Stand-in for the app's backend server (and the SMS gateway behind it), for runs and tests on loopback.
 * Plain HTTP on 127.0.0.1 answering every GistService endpoint with the envelope {code, msg, data}, the pages
 * WebActivity opens (user/publicity/...), generated pictures for the image names in the seed data (img/...),
 * uploaded portraits (upload/...) and each order's check-in QR picture (user/course/order/qrcode?orderNo=).
 * SMS verification codes are printed on System.out. The data and state are kept by BackendStore.
 *
 * Start: java -cp <classes>:<fastjson.jar> com.melnera.chameleonmuseum.backend.BackendServer [port, default 9527] [seed.json]
 */
package com.melnera.chameleonmuseum.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
    /** Seed file used when none is given: system property "backend.seed", else stubs/backend/seed.json under the working directory. */
    public static final String DEFAULT_SEED = System.getProperty("backend.seed", "stubs/backend/seed.json");

    private final HttpServer http;
    private final ExecutorService pool;
    private final BackendStore store;

    private BackendServer(int port, Path seed) throws IOException {
        store = new BackendStore(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.start();
    }

    /** Starts on the given port (0 = a free one) with the default seed file. */
    public static BackendServer start(int port) throws IOException { return start(port, Paths.get(DEFAULT_SEED)); }

    public static BackendServer start(int port, Path seed) throws IOException { return new BackendServer(port, seed); }

    /** "http://127.0.0.1:<port>/", the value for Gist.baseUrl (system property "gist.baseUrl"). */
    public String baseUrl() { return store.baseUrl; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to a mobile (login or registration), or null. */
    public String lastSmsCode(String mobile) { return store.lastSmsCode(mobile); }

    /** The orders of the user with this mobile, oldest first: the order-list fields plus classId, status (0/1/2),
     *  childrenIds, parentIds, wexin, payId and tradeNo. */
    public List<JSONObject> orders(String mobile) { return store.orders(mobile); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9527;
        BackendServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("img/") && path.endsWith(".png")) {
                // Any img/...png path, including names the seed never uses, is answered with a
                // drawn 240x160 picture of a single colour rather than a stored image file. The
                // colour comes from the path's hash: the mask leaves each channel between 0x00 and
                // 0x7F, and adding 0x404040 moves each into 0x40..0xBF with no carry between
                // channels.
                int c = 0xFF000000 | (path.hashCode() & 0x7F7F7F) + 0x404040;
                send(ex, 200, "image/png", png(240, 160, (x, y) -> c));
            } else if (path.startsWith("upload/")) {
                BackendStore.Upload up = store.upload(path);
                if (up == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, up.type, up.bytes);
            } else if (path.equals("user/course/order/qrcode")) {
                String orderNo = query.getOrDefault("orderNo", "");
                if (store.orderByNo(orderNo) == null) send(ex, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", qrPattern(orderNo));
            } else if (path.startsWith("user/publicity/")) {
                JSONObject page = store.seed.getJSONObject("pages").getJSONObject(path.substring("user/publicity/".length()));
                String html = page == null ? "<html><head><title>404</title></head><body>Not found</body></html>"
                        : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                        + page.getString("title") + "</title></head><body><h3>" + page.getString("title") + "</h3><p>"
                        + page.getString("body") + "</p></body></html>";
                send(ex, page == null ? 404 : 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                BackendStore.Request r = new BackendStore.Request();
                r.method = ex.getRequestMethod();
                r.path = path;
                r.query = query;
                r.token = ex.getRequestHeaders().getFirst("token");
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/")) r.parts = multipart(body, type);
                else if (body.length > 0) r.body = json(body);
                JSONObject answer = r.body == null ? BackendStore.answer(BackendStore.BAD_REQUEST, "请求内容不是JSON对象", null) : store.handle(r);
                if (answer == null) answer = BackendStore.answer("404", "没有这个接口: " + r.method + " /" + path, null);
                send(ex, "404".equals(answer.getString("code")) ? 404 : 200, "application/json;charset=UTF-8",
                        JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", JSON.toJSONString(BackendStore.answer("9999", "服务器错误: " + e,
                    null), SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** The JSON object in a request body, or null when it holds none. */
    private static JSONObject json(byte[] body) {
        try { return JSON.parseObject(new String(body, StandardCharsets.UTF_8)); } catch (RuntimeException e) { return null; }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
            else map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\""),
            PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /** multipart/form-data: each part's name, filename, type and bytes. */
    private static Map<String, BackendStore.Part> multipart(byte[] body, String contentType) {
        Map<String, BackendStore.Part> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return parts;
        byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2, next = indexOf(body, boundary, start), head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            BackendStore.Part p = new BackendStore.Part();
            Matcher m = NAME.matcher(headers), f = FILENAME.matcher(headers), t = PART_TYPE.matcher(headers);
            p.name = m.find() ? m.group(1) : "";
            p.filename = f.find() ? f.group(1) : null;
            p.type = t.find() ? t.group(1) : null;
            p.bytes = Arrays.copyOfRange(body, head + 4, next - 2);
            parts.put(p.name, p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- pictures

    /** A QR-like picture for an order: 21x21 modules with three finder squares, the rest from SHA-256 of the number. */
    static byte[] qrPattern(String orderNo) throws IOException {
        // The modules are hash bits with the three finder squares painted over them, not an
        // encoding of the order number, so a QR reader cannot get the order number back from this
        // picture.
        int n = 21, scale = 8, quiet = 2;
        boolean[][] dark = new boolean[n][n];
        try {
            for (int y = 0; y < n; y++) {
                byte[] row = MessageDigest.getInstance("SHA-256").digest((orderNo + "#" + y).getBytes(StandardCharsets.UTF_8));
                for (int x = 0; x < n; x++) dark[y][x] = (row[x / 8] >> (x % 8) & 1) == 1;
            }
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
        for (int[] o : new int[][]{{0, 0}, {n - 7, 0}, {0, n - 7}})
            for (int dy = -1; dy <= 7; dy++)
                for (int dx = -1; dx <= 7; dx++) {
                    int x = o[0] + dx, y = o[1] + dy;
                    if (x < 0 || y < 0 || x >= n || y >= n) continue;
                    boolean ring = dx == 0 || dx == 6 || dy == 0 || dy == 6, core = dx >= 2 && dx <= 4 && dy >= 2 && dy <= 4;
                    dark[y][x] = dx >= 0 && dx <= 6 && dy >= 0 && dy <= 6 && (ring || core);
                }
        int size = (n + 2 * quiet) * scale;
        return png(size, size, (x, y) -> {
            int mx = x / scale - quiet, my = y / scale - quiet;
            return mx >= 0 && my >= 0 && mx < n && my < n && dark[my][mx] ? 0x000000 : 0xFFFFFF;
        });
    }

    /** An RGB PNG of w x h pixels coloured by rgb(x, y). */
    static byte[] png(int w, int h, IntBinaryOperator rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] line = new byte[1 + 3 * w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = rgb.applyAsInt(x, y);
                    line[1 + 3 * x] = (byte) (c >> 16);
                    line[2 + 3 * x] = (byte) (c >> 8);
                    line[3 + 3 * x] = (byte) c;
                }
                z.write(line);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
