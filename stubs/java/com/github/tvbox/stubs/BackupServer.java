/*
 * Runs an HTTP server that records POST bodies; every other method gets the last body stored, or
 * 404 "no backup" when nothing has been posted yet.
 */
package com.github.tvbox.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cloud backup server (Hawk "backup_server_url"). On 127.0.0.1, an ephemeral
 * port: it stores every body POSTed to it (received, in order) and answers GET with the last one.
 */
public final class BackupServer {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer http;

    private BackupServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackupServer start() throws IOException {
        return new BackupServer();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        int code = 200;
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                received.add(new String(NoticeServer.readAll(in), "UTF-8"));
            }
            body = "{\"ok\":true}".getBytes("UTF-8");
        } else if (!received.isEmpty()) {
            body = received.get(received.size() - 1).getBytes("UTF-8");
        } else {
            code = 404;
            body = "no backup".getBytes("UTF-8");
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
