package androidx.base;

import okhttp3.OkHttpClient;

/**
 * The app's shared OkHttp clients. Network code (Glide's loader among it) prefers primaryClient and
 * falls back to defaultClient; a custom client (for example one with DNS over HTTPS) is set here.
 */
public final class HttpClients {
    public static OkHttpClient primaryClient;
    public static OkHttpClient defaultClient = new OkHttpClient();

    private HttpClients() {
    }
}
