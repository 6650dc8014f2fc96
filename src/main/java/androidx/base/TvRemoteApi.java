package androidx.base;

import android.os.Handler;
import android.os.Looper;

import com.github.tvbox.osc.bean.Subscription;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The phone's HTTP client to the TV: forms are POSTed to "<host>/action", host being the address
 * scanned from the TV's QR code. Calls run on OkHttp's threads; the result reaches the callback
 * on the main thread.
 */
public final class TvRemoteApi {
    // The app's shared client, with short timeouts: the TV is on the local network.
    private static final OkHttpClient client = HttpClients.defaultClient.newBuilder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Results are posted here so callbacks may touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Throws at once when the host is not a usable address; callers catch that. */
    public static void sendForm(String baseUrl, FormBody form, String successMessage, RemoteResultCallback cb) {
        String url = baseUrl.startsWith("http://") || baseUrl.startsWith("https://") ? baseUrl : "http://" + baseUrl;
        url = url.endsWith("/") ? url + "action" : url + "/action";
        // OkHttp's url() throws IllegalArgumentException for an address it cannot parse. That is
        // the immediate throw callers catch.
        Request request = new Request.Builder().url(url).post(form).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The CONNECT_FAILED prefix lets TvErrors.isConnectFailure tell network failures
                // apart from HTTP errors.
                deliver(cb, false, TvErrors.CONNECT_FAILED + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before closing. An error result shows the TV's text after
                    // the status code, e.g. "电视返回错误 500：…".
                    String body = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        deliver(cb, true, successMessage);
                    } else {
                        deliver(cb, false, "电视返回错误 " + response.code() + (body.isEmpty() ? "" : "：" + body));
                    }
                } finally {
                    // Releases the connection even when reading the body throws.
                    response.close();
                }
            }
        });
    }

    /** A config subscription is sent as do=api, a live one as do=live. */
    public static void sendSubscription(String baseUrl, Subscription sub, RemoteResultCallback cb) {
        FormBody form = new FormBody.Builder()
                .add("do", sub.isLive() ? "live" : "api")
                .add("name", sub.getName() != null ? sub.getName() : "")
                .add("url", sub.getUrl())
                .add("epg", sub.getEpg())
                .build();
        sendForm(baseUrl, form, "已推送到电视：" + sub.getName(), cb);
    }

    private static void deliver(RemoteResultCallback cb, boolean ok, String message) {
        // cb must not be null. It always runs on the main thread.
        mainHandler.post(() -> cb.onResult(ok, message));
    }
}
