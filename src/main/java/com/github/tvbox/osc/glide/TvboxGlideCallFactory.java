/*
 * Lets Glide image loads carry per-URL request options: newCall strips trailing "@Key=value"
 * segments from the URL, turns them into HTTP headers, and hands the cleaned request to a shared
 * OkHttp client. The options can be a URL-encoded JSON object of headers, a user agent, a referer
 * or a cookie. A default user agent is set when none of them supplies one.
 */
package com.github.tvbox.osc.glide;

import android.net.Uri;
import android.text.TextUtils;

import androidx.base.GsonHolder;
import androidx.base.HttpClients;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 让 Glide 也能识别 URL 扩展头（@User-Agent= / @Headers= / @Referer= / @Cookie=），
 * 未指定 UA 时使用默认 UA。
 */
public final class TvboxGlideCallFactory implements Call.Factory {
    /**
     * Applied whenever no User-Agent comes from the options; when options are present, it also
     * replaces a User-Agent the request already had.
     */
    private static final String DEFAULT_MOBILE_UA = "Dalvik/2.1.0 (Linux; U; Android 13; M2102J2SC Build/TKQ1.220829.002)";

    /**
     * Prefers primaryClient, then defaultClient, and otherwise builds a fresh OkHttpClient on each
     * call.
     */
    public static OkHttpClient currentClient() {
        if (HttpClients.primaryClient != null) {
            return HttpClients.primaryClient;
        }
        return HttpClients.defaultClient != null ? HttpClients.defaultClient : new OkHttpClient();
    }

    private static Request rewriteByUrlExtensions(Request request) {
        String url = request.url().toString();
        // The options start at the first '@' that begins a known key; any other '@' belongs to
        // the address. With no options, a request that has no UA only gets the default one.
        int idx = url.length();
        for (String key : new String[]{"@Headers=", "@User-Agent=", "@Referer=", "@Cookie="}) {
            int at = url.indexOf(key);
            if (at >= 0 && at < idx) idx = at;
        }
        if (idx == url.length() && request.header("User-Agent") != null) {
            return request;
        }
        String base = url.substring(0, idx);
        String sub = url.substring(idx);

        String ua = null, headers = null, referer = null, cookie = null;
        boolean uaSet = false;
        int i = 0, n = sub.length();
        while (i < n) {
            if (sub.charAt(i) != '@') {
                i++;
                continue;
            }
            int eq = sub.indexOf('=', i + 1);
            // An '@' with no later '=' ends parsing, and unknown keys are skipped.
            if (eq < 0) break;
            int next = sub.indexOf('@', eq + 1);
            if (next < 0) next = n;
            String key = sub.substring(i + 1, eq);
            String value = sub.substring(eq + 1, next);
            switch (key) {
                case "Headers":
                    try {
                        // Headers is URL-decoded, because it carries a JSON object. If decoding
                        // fails, headers stays null.
                        headers = URLDecoder.decode(value, "UTF-8");
                    } catch (IOException ignore) {
                    }
                    break;
                case "User-Agent":
                    // The parsed URL carries the agent's spaces percent-encoded.
                    ua = Uri.decode(value);
                    break;
                case "Referer":
                    referer = value;
                    break;
                case "Cookie":
                    cookie = value;
                    break;
                default:
                    break;
            }
            i = next;
        }

        Request.Builder rb = request.newBuilder().url(base);
        if (!TextUtils.isEmpty(headers)) {
            try {
                // JSON headers are added first with addHeader. The Cookie, User-Agent and Referer
                // options below use header(), which replaces entries of the same name, so those
                // options win. Any parse or value error drops the JSON headers not yet added.
                JsonObject json = GsonHolder.gson.fromJson(headers, JsonObject.class);
                if (json != null) {
                    for (String key : json.keySet()) {
                        String hv = json.get(key).getAsString();
                        rb.addHeader(key, hv);
                        if ("User-Agent".equalsIgnoreCase(key)) {
                            uaSet = true;
                        }
                    }
                }
            } catch (Throwable ignore) {
            }
        }
        if (!TextUtils.isEmpty(cookie)) {
            rb.header("Cookie", cookie);
        }
        if (!TextUtils.isEmpty(ua)) {
            rb.header("User-Agent", ua);
            uaSet = true;
        }
        if (!TextUtils.isEmpty(referer)) {
            rb.header("Referer", referer);
        }
        if (!uaSet) {
            rb.header("User-Agent", DEFAULT_MOBILE_UA);
        }
        return rb.build();
    }

    @Override
    public Call newCall(Request request) {
        // Every Glide fetch through this factory is rewritten before it reaches the client.
        Request r = rewriteByUrlExtensions(request);
        return currentClient().newCall(r);
    }
}
