package com.github.tvbox.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a public DNS-over-HTTPS server (RFC 8484). It runs on 127.0.0.1 on an ephemeral
 * port, over plain HTTP, and answers at /dns-query: GET ?dns=&lt;base64url message&gt; or POST with
 * an application/dns-message body. A question of type A for a name it was given gets that name's
 * IPv4 address; other types for such a name get no answer; any other name gets NXDOMAIN.
 * Run: java ... com.github.tvbox.stubs.DohServer name=ip ...
 */
public final class DohServer {
    /** "name type" of every question received, e.g. "poster.example.com A", for tests to read. */
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> names = new LinkedHashMap<>();
    private final HttpServer http;

    private DohServer(Map<String, String> given) throws IOException {
        for (Map.Entry<String, String> e : given.entrySet()) {
            names.put(e.getKey().toLowerCase(), InetAddress.getByName(e.getValue()).getAddress());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/dns-query", this::handle);
        http.start();
    }

    /** Starts a server that knows the given names (name → IPv4 literal). */
    public static DohServer start(Map<String, String> names) throws IOException {
        return new DohServer(names);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] query = null;
        if ("POST".equals(ex.getRequestMethod())) {
            query = readAll(ex.getRequestBody());
        } else {
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                if (pair.startsWith("dns=")) query = Base64.getUrlDecoder().decode(pair.substring(4));
            }
        }
        byte[] reply = query == null || query.length < 12 ? null : answer(query);
        if (reply == null) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/dns-message");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The reply to one DNS query message, or null when the message can't be read. */
    private byte[] answer(byte[] q) {
        // Header: id(2) flags(2) qdcount(2) ancount(2) nscount(2) arcount(2); one question follows.
        if (((q[4] & 0xff) << 8 | (q[5] & 0xff)) != 1) return null;
        StringBuilder name = new StringBuilder();
        int i = 12;
        while (i < q.length && q[i] != 0) {
            int len = q[i] & 0xff;
            if (len > 63 || i + 1 + len > q.length) return null;
            if (name.length() > 0) name.append('.');
            name.append(new String(q, i + 1, len, java.nio.charset.StandardCharsets.US_ASCII));
            i += 1 + len;
        }
        int questionEnd = i + 5; // the terminating 0, then qtype(2) and qclass(2)
        if (questionEnd > q.length) return null;
        int type = (q[i + 1] & 0xff) << 8 | (q[i + 2] & 0xff);
        String host = name.toString().toLowerCase();
        queries.add(host + " " + (type == 1 ? "A" : type == 28 ? "AAAA" : String.valueOf(type)));
        byte[] ip = names.get(host);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q[0]);
        out.write(q[1]);
        // QR=1, opcode 0, RD copied; RA=1; rcode 0 (NOERROR) or 3 (NXDOMAIN).
        out.write(0x80 | (q[2] & 0x01));
        out.write(0x80 | (ip == null ? 3 : 0));
        boolean answered = ip != null && type == 1;
        out.write(new byte[]{0, 1, 0, (byte) (answered ? 1 : 0), 0, 0, 0, 0}, 0, 8);
        out.write(q, 12, questionEnd - 12);
        if (answered) {
            out.write(0xc0); // name: a pointer to the question's name at offset 12
            out.write(12);
            out.write(new byte[]{0, 1, 0, 1, 0, 0, 0, 60, 0, 4}, 0, 10); // type A, class IN, ttl 60, rdlength 4
            out.write(ip, 0, 4);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> names = new LinkedHashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) names.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        DohServer server = start(names);
        System.out.println("DoH: http://127.0.0.1:" + server.port() + "/dns-query");
    }
}
