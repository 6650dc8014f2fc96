/*
 * Serves HTTP on a loopback port. start binds once and runs an accept loop on the shared pool,
 * which hands each connection to handle. handle reads only the request line and turns its query
 * into parameters. /proxy asks the script source's proxyInvoke for code, MIME type and stream; any
 * other path fetches the url parameter, sending its h_ parameters as headers. buildProxyUrl builds
 * URLs in that same shape, and returns "" until start has set port.
 */
package androidx.base;

import android.net.Uri;

import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.glide.TvboxGlideCallFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's local proxy on 127.0.0.1: /proxy goes to the script sources' spiders (proxyInvoke), any
 * other path (the /mpvhls/ streams mpv plays) fetches its url parameter with its h_ headers.
 */
public class LocalProxy {
    /** Port of the running local proxy; 0 while none runs. */
    public static int port;
    /**
     * A cached pool is used because the accept loop holds one thread for the server's lifetime and
     * each connection takes another.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Starts the proxy once, at app start. */
    public static synchronized void start() {
        // synchronized together with this check ensures the socket is bound at most once.
        if (port > 0) return;
        try {
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            // port is set before the loop starts, so buildProxyUrl works as soon as start returns.
            port = server.getLocalPort();
            executor.execute(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        executor.execute(() -> handle(socket));
                    } catch (IOException e) {
                        AppLog.e("LocalProxy", e);
                    }
                }
            });
        } catch (IOException e) {
            AppLog.e("LocalProxy", e);
        }
    }

    public static void handle(Socket socket) {
        // Closing the socket when the reply ends matches the Connection: close header sent below.
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            Scanner in = new Scanner(s.getInputStream(), "UTF-8");
            // Example: for GET /proxy?a=1 HTTP/1.1, token 1 is /proxy?a=1, prefixed with a host so
            // Uri can split path and query. Request headers are never read.
            Uri uri = Uri.parse("http://127.0.0.1" + in.nextLine().split(" ")[1]);
            Map<String, String> params = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            // These defaults give a 404 with an empty body when neither branch applies or
            // proxyInvoke returns null.
            int code = 404;
            String mime = "text/plain";
            InputStream body = null;
            Response response = null;
            if ("/proxy".equals(uri.getPath())) {
                // The reply is read as code, MIME type and body stream, in that order.
                Object[] reply = SourceApi.py.proxyInvoke(params);
                if (reply != null) {
                    code = (Integer) reply[0];
                    mime = (String) reply[1];
                    body = (InputStream) reply[2];
                }
            } else if (params.containsKey("url")) {
                Request.Builder request = new Request.Builder().url(params.get("url"));
                for (Map.Entry<String, String> p : params.entrySet()) {
                    // Example: h_Referer=x becomes the header Referer: x; url and flag are not
                    // sent as headers.
                    if (p.getKey().startsWith("h_")) request.header(p.getKey().substring(2), p.getValue());
                }
                response = TvboxGlideCallFactory.currentClient().newCall(request.build()).execute();
                code = response.code();
                mime = response.header("Content-Type", "application/octet-stream");
                body = response.body().byteStream();
            }
            // No Content-Length is sent, so the client reads until the socket closes.
            out.write(("HTTP/1.1 " + code + " OK\r\nContent-Type: " + mime + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            if (body != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = body.read(buffer)) > 0; ) out.write(buffer, 0, n);
                body.close();
            }
            // The response is closed only after its body has been fully copied.
            if (response != null) response.close();
        } catch (Exception e) {
            AppLog.e("LocalProxy", e);
        }
    }

    /**
     * True only for http or https URLs whose host is an exact entry in rules.hosts.
     */
    public static boolean shouldProxy(String url, ProxyRules rules) {
        if (url == null || rules == null || !url.startsWith("http")) return false;
        String host = Uri.parse(url).getHost();
        return host != null && rules.hosts.contains(host);
    }

    public static String resolveFlag(String playFlag) {
        return playFlag == null ? "" : playFlag;
    }

    /** Returns "" when no proxy is running. */
    public static String buildProxyUrl(String path, String url, String flag, HashMap<String, String> headers) {
        if (port <= 0) return "";
        // Example: headers {User-Agent: a} become ...&h_User-Agent=a, which handle turns back into
        // a header.
        Uri.Builder b = Uri.parse("http://127.0.0.1:" + port + path).buildUpon()
                .appendQueryParameter("url", url).appendQueryParameter("flag", flag);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                b.appendQueryParameter("h_" + h.getKey(), h.getValue());
            }
        }
        return b.build().toString();
    }
}
