package com.github.tvbox.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server of the app's remote notice (Hawk "app_notice_url"). On 127.0.0.1, an
 * ephemeral port: GET answers a file of stubs/notice (notice.json says "not disabled"), or what a
 * PUT to that path sent last (so a test can make the notice say the app is disabled).
 */
public final class NoticeServer {
    public final File dir;
    public final Map<String, byte[]> sent = new ConcurrentHashMap<>();
    private final HttpServer http;

    private NoticeServer(File dir) throws IOException {
        this.dir = dir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static NoticeServer start(File dir) throws IOException {
        return new NoticeServer(dir);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        int code = 200;
        if ("PUT".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                sent.put(path, readAll(in));
            }
            body = new byte[0];
        } else if (sent.containsKey(path)) {
            body = sent.get(path);
        } else {
            File file = new File(dir, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                body = "not found".getBytes("UTF-8");
            }
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
