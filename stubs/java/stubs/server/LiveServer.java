package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for a live-TV subscription host: an HTTP server on 127.0.0.1 (ephemeral port) that
 * answers from the data files of one folder (stubs/live) and records each request.
 * <ul>
 * <li>/channels.txt: the channel list, plain text lines: "group,#genre#" starts a group, "name,url"
 * adds a channel to it, and the same name again in a group adds one more source. "{base}" in the
 * file becomes this server's address.</li>
 * <li>/epg?name=N&amp;date=D (the app's live_epg_url template ...?name={name}&amp;date={date}):
 * {"channel_name": N, "date": D, "epg_data": [{"title","start","end"}]} with the programmes listed
 * under N in epg.json (times HH:mm), none for an unknown channel.</li>
 * <li>/streams/X: the stream file streams/X (the query, e.g. a catch-up playseek, is ignored), 404
 * when there is none: that is a failing source; an empty file is a stream that sends nothing.</li>
 * </ul>
 */
public final class LiveServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File dir;
    private final HttpServer server;

    public LiveServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        String body = null;
        if (path.equals("/channels.txt")) {
            body = read("channels.txt").replace("{base}", url(""));
        } else if (path.equals("/epg")) {
            Map<String, String> params = params(query);
            JsonObject all = JsonParser.parseString(read("epg.json")).getAsJsonObject();
            JsonObject epg = new JsonObject();
            epg.addProperty("channel_name", params.get("name"));
            epg.addProperty("date", params.get("date"));
            epg.add("epg_data", all.has(params.get("name")) ? all.get(params.get("name")) : new JsonArray());
            body = epg.toString();
        } else if (path.startsWith("/streams/") && !path.contains("..") && new File(dir, path).isFile()) {
            body = read(path.substring(1));
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
