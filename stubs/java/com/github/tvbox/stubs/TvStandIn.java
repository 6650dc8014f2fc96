package com.github.tvbox.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the TV running the app: the phone's remote screens POST forms
 * (do=search, do=push, do=api, do=live, do=danmaku, ...) to "<address>/action", the address the
 * TV shows as a QR code. This server on 127.0.0.1 (ephemeral port) keeps every form it received
 * and answers 200 "ok", or the failure it was told to give with {@link #failWith(int, String)}.
 */
public final class TvStandIn {
    public final HttpServer server;
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private volatile int failCode;
    private volatile String failBody;

    public TvStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/action", this::handle);
        server.start();
    }

    /** The address the TV's QR code carries, e.g. http://127.0.0.1:40123 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Later requests are answered with this status and body (code 0 answers success again). */
    public void failWith(int code, String body) {
        failBody = body;
        failCode = code;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(readAll(exchange.getRequestBody()));
        if (exchange.getRequestURI().getRawQuery() != null) {
            form.putAll(parse(exchange.getRequestURI().getRawQuery()));
        }
        received.add(form);
        int code = failCode == 0 ? 200 : failCode;
        byte[] body = (failCode == 0 ? "ok" : failBody).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** Runs the stand-in alone and prints its address (to store as the scanned host). */
    public static void main(String[] args) throws Exception {
        TvStandIn tv = new TvStandIn();
        System.out.println(tv.address());
        for (int shown = 0; ; Thread.sleep(1000)) {
            while (shown < tv.received.size()) System.out.println(tv.received.get(shown++));
        }
    }
}
