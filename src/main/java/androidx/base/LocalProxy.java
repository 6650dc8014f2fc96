package androidx.base;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Builds addresses of the app's local HLS proxy for mpv. */
public class LocalProxy {
    /** Port of the running local proxy; 0 while none runs. */
    public static int port;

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
