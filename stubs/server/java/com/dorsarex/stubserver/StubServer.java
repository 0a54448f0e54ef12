package com.dorsarex.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stub server for the app's backend (/api/..., /ajaxfileupload, /file/...), the speaker-activation
 * host (/new-activeLog, /query-state, /modify-state, /images/app/...) and the China Mobile SDK
 * stand-in (/cmsc/...). JDK HttpServer on 127.0.0.1, state in memory, seeded from
 * stubserver/stub-catalogue.json on the class path. SMS codes are printed, not sent.
 */
public class StubServer {

    private final HttpServer http;
    private final String url;
    private final Catalogue catalogue;
    private final AppApi app;
    private final CmscApi cmsc;
    /** Uploaded files by name, served under /file/upload/. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Speaker activation records from /new-activeLog, and the state per mac. */
    private final List<Map<String, String>> activeLogs = new ArrayList<>();
    private final Map<String, String> macStates = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        catalogue = new Catalogue(url);
        app = new AppApi(catalogue);
        cmsc = new CmscApi(catalogue);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to this phone, or null. */
    public String smsCode(String phone) {
        return app.smsCode(phone);
    }

    /** The activation records received by /new-activeLog, oldest first. */
    public synchronized List<Map<String, String>> activeLogs() {
        return new ArrayList<>(activeLogs);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("Stub server on " + server.url() + " (start the app with -Dmusic.server=" + server.url() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Part file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                file = parseMultipart(body, type, params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject reply;
            if (path.startsWith("/api/")) {
                reply = app.handle(path, params);
            } else if (path.startsWith("/cmsc/")) {
                reply = cmsc.handle(path, params);
            } else if (path.equals("/ajaxfileupload")) {
                reply = upload(file);
            } else if (path.equals("/new-activeLog") || path.equals("/query-state") || path.equals("/modify-state")) {
                reply = activation(path, params);
            } else {
                serveFile(ex, path);
                return;
            }
            json(ex, reply == null ? 404 : 200, reply == null ? AppApi.fail("接口不存在") : reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, AppApi.fail("服务器错误"));
        } finally {
            ex.close();
        }
    }

    private JSONObject upload(Part file) {
        if (file == null || file.bytes.length == 0) {
            return AppApi.fail("请选择要上传的文件");
        }
        String name = file.name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        name = (uploads.size() + 1) + "_" + (name.isEmpty() ? "file" : name);
        uploads.put(name, file.bytes);
        JSONObject ok = AppApi.ok("上传成功");
        ok.put("url", url + "/file/upload/" + name);
        return ok;
    }

    private synchronized JSONObject activation(String path, Map<String, String> p) {
        if (path.equals("/new-activeLog")) {
            for (String key : new String[]{"appType", "phone", "model", "result"}) {
                if (AppApi.empty(p.get(key))) {
                    return AppApi.fail("缺少参数" + key);
                }
            }
            Map<String, String> log = new HashMap<>();
            for (String key : new String[]{"appType", "phone", "model", "mac", "agentChannel", "result"}) {
                log.put(key, p.get(key) == null ? "" : p.get(key));
            }
            activeLogs.add(log);
            if (!AppApi.empty(p.get("mac"))) {
                macStates.put(p.get("mac"), p.get("result"));
            }
            return AppApi.ok("激活记录已保存");
        }
        String mac = p.get("mac");
        if (AppApi.empty(mac)) {
            return AppApi.fail("缺少参数mac");
        }
        if (path.equals("/modify-state")) {
            if (AppApi.empty(p.get("state"))) {
                return AppApi.fail("缺少参数state");
            }
            macStates.put(mac, p.get("state"));
            return AppApi.ok("状态已更改");
        }
        if (!macStates.containsKey(mac)) {
            return AppApi.fail("该设备没有激活记录");
        }
        JSONObject ok = AppApi.ok("查询成功");
        ok.put("state", macStates.get(mac));
        return ok;
    }

    /** /file/audio/<id>.mp3, /file/ring/<id>.mp3, /file/upload/<name>, other files from the data folder. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        if (path.startsWith("/file/audio/") || path.startsWith("/file/ring/")) {
            String id = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.mp3$", "");
            if (catalogue.song(id) != null) {
                bytes = resource(path.startsWith("/file/audio/") ? "song.mp3" : "ring.mp3");
            }
        } else if (path.startsWith("/file/upload/")) {
            bytes = uploads.get(path.substring("/file/upload/".length()));
        } else if ((path.startsWith("/file/") || path.startsWith("/images/")) && !path.contains("..")) {
            bytes = resource(path.substring(1));
        }
        if (bytes == null) {
            send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(path), bytes);
    }

    static byte[] resource(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".html")) return "text/html;charset=utf-8";
        return "application/octet-stream";
    }

    private static void json(HttpExchange ex, int code, JSONObject reply) throws IOException {
        send(ex, code, "application/json;charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A file part of a multipart body. */
    static final class Part {
        final String name;
        final byte[] bytes;

        Part(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** Puts the text fields into params and returns the part named "file", or null. */
    private static Part parseMultipart(byte[] body, String type, Map<String, String> params) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so indexes into the text are indexes into body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Part file = null;
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int headStart = pos + boundary.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + boundary, headStart);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = text.substring(headStart, headEnd);
            String name = headerValue(head, "name");
            String filename = headerValue(head, "filename");
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            if (filename != null) {
                if ("file".equals(name)) {
                    file = new Part(new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), value);
                }
            } else if (name != null) {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        return file;
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
