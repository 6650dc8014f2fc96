package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the hosts that serve poster images: an HTTP server on 127.0.0.1 (ephemeral port)
 * that serves the files of one folder (stubs/images) and records each request's path and headers.
 */
public final class ImageServer {
    /** One request as received: its path (with query) and its headers, keys case-insensitive. */
    public static final class Hit {
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Hit(String path) {
            this.path = path;
        }
    }

    public final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ImageServer(File dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Hit hit = new Hit(exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : ""));
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                hit.headers.put(e.getKey(), String.join(", ", e.getValue()));
            }
            hits.add(hit);
            File file = new File(dir, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address of a path on this server, e.g. url("/poster.png"). */
    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    /** The requests received for a path, oldest first. */
    public List<Hit> hits(String path) {
        List<Hit> out = new ArrayList<>();
        for (Hit hit : hits) {
            if (hit.path.equals(path)) {
                out.add(hit);
            }
        }
        return out;
    }

    public void stop() {
        server.stop(0);
    }
}
