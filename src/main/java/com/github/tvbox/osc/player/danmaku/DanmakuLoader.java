package com.github.tvbox.osc.player.danmaku;

import android.os.Handler;
import android.os.Looper;

import androidx.base.DanmakuItem;
import androidx.base.GsonHolder;

import com.github.tvbox.osc.glide.TvboxGlideCallFactory;
import com.github.tvbox.osc.ui.activity.DanmakuApiPushActivity;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gets the danmaku of the playing item from the saved danmaku APIs ("danmaku_auto_api", as
 * DanmakuApiPushActivity.getDanmakuApis lists them): asks
 * GET &lt;api&gt;?name=&lt;name&gt;&amp;episode=&lt;episode&gt; of each in order and takes the first
 * that answers with a JSON array of {"time": ms, "text", "mode": 1 scroll | 4 bottom | 5 top,
 * "color": 0xRRGGBB}.
 */
public final class DanmakuLoader {
    // Only the latest load may reach the view, so a slow answer for the previous item is dropped.
    private static int loads;

    /** Blocking: the comments of the first API that answers, sorted by time; null when none does. */
    public static List<DanmakuItem> fetch(String name, String episode) {
        // The app's current client (its DoH); a danmaku API that does not answer soon is skipped for the next.
        OkHttpClient client = TvboxGlideCallFactory.currentClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        // Tries the APIs in their saved order and stops at the first usable answer.
        for (Object api : DanmakuApiPushActivity.getDanmakuApis()) {
            HttpUrl url = HttpUrl.parse((String) api);
            // A URL that does not parse is skipped.
            if (url == null) {
                continue;
            }
            // addQueryParameter encodes name and episode.
            url = url.newBuilder().addQueryParameter("name", name).addQueryParameter("episode", episode).build();
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx status or a body that parses to null moves on to the next API.
                DanmakuItem[] items = response.isSuccessful()
                        ? GsonHolder.gson.fromJson(response.body().string(), DanmakuItem[].class) : null;
                if (items == null) {
                    continue;
                }
                List<DanmakuItem> list = new ArrayList<>();
                // Items with no text are dropped.
                for (DanmakuItem item : items) {
                    if (item.text != null && !item.text.isEmpty()) {
                        list.add(item);
                    }
                }
                // The view walks them in time order.
                Collections.sort(list, (a, b) -> Long.compare(a.time, b.time));
                // An empty array still counts as an answer, so the APIs after it are not asked.
                return list;
            } catch (IOException | JsonParseException e) {
                // This API does not answer; ask the next.
            }
        }
        // Null means no API gave a usable answer.
        return null;
    }

    /** Call on the main thread for each new item: loads in the background, then view.setData there. */
    public static void load(final TvDanmakuView view, final String name, final String episode) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Numbers this request so a later load can make it stale.
        final int load = ++loads;
        // The previous item's danmaku stop at once.
        view.setData(null);
        // fetch blocks, so it runs on its own thread.
        new Thread(() -> {
            final List<DanmakuItem> items = fetch(name, episode);
            main.post(() -> {
                // Any newer load has already changed loads, so an older result is dropped.
                if (load == loads) {
                    // A null result leaves the view empty.
                    view.setData(items);
                }
            });
        }).start();
    }
}
