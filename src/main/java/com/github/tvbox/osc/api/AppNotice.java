package com.github.tvbox.osc.api;

import android.text.TextUtils;

import androidx.base.GsonHolder;

import com.orhanobut.hawk.Hawk;

import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * The app's remote notice, read from the URL in Hawk "app_notice_url":
 * {"disabled":true|false,"message":"…","image":"…"}; a relative image is resolved against that URL.
 */
public final class AppNotice {
    public boolean disabled;
    public String message;
    public String image;

    /** The notice, or null when no address is set; blocks, so callers run it off the main thread. */
    public static AppNotice fetch() throws IOException {
        String url = Hawk.get("app_notice_url", "");
        // An address that does not parse counts as unset: the result is null, and no exception is
        // thrown.
        HttpUrl base = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (base == null) {
            return null;
        }
        // A non-2xx reply throws IOException; an empty body gives a null notice.
        AppNotice notice = GsonHolder.gson.fromJson(SourceApi.get(base), AppNotice.class);
        if (notice != null && !TextUtils.isEmpty(notice.image)) {
            HttpUrl image = base.resolve(notice.image);
            // A relative image is resolved against the notice's folder; if that fails, the raw
            // value is kept.
            notice.image = image != null ? image.toString() : notice.image;
        }
        return notice;
    }
}
