package com.github.tvbox.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a danmaku API (one entry of the saved list "danmaku_auto_api"). It runs on
 * 127.0.0.1 on an ephemeral port and answers GET /?name=&lt;name&gt;&amp;episode=&lt;episode&gt; with a
 * JSON array of that episode's comments, [{"time": ms, "text", "mode", "color": 0xRRGGBB}], read
 * from a tab-separated data file (stubs/danmaku/comments.tsv: name, episode, time ms, mode, colour
 * as hex RRGGBB, text; # starts a comment line).
 * Run: java ... com.github.tvbox.stubs.DanmakuApiServer [data file]
 */
public final class DanmakuApiServer {
    public final File data;
    /** Query of every request, in order, for tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer http;

    private DanmakuApiServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static DanmakuApiServer start(File data) throws IOException {
        return new DanmakuApiServer(data);
    }

    /** The API address to save in "danmaku_auto_api". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query);
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        List<Map<String, Object>> comments = new ArrayList<>();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", 6);
            if (line.startsWith("#") || f.length < 6
                    || !f[0].equals(params.get("name")) || !f[1].equals(params.get("episode"))) {
                continue;
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("time", Long.parseLong(f[2]));
            c.put("text", f[5]);
            c.put("mode", Integer.parseInt(f[3]));
            c.put("color", Integer.parseInt(f[4], 16));
            comments.add(c);
        }
        byte[] body = new Gson().toJson(comments).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        DanmakuApiServer server = start(new File(args.length > 0 ? args[0] : "stubs/danmaku/comments.tsv"));
        System.out.println(server.url());
    }
}
