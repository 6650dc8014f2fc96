/*
 * Loads poster images into ImageViews with Glide, adding a day or night placeholder, URL
 * normalization, request headers carried in the URL, and a short-lived memory of failed URLs.
 * Every into overload ends in intoInternal, which builds the placeholder state once per mode,
 * normalizes the URL, lets buildGlideModel turn it into a plain string or a GlideUrl with headers,
 * and then starts the load. A URL that failed within FAILED_TTL_MS is loaded from cache only, and
 * a later success removes it from the list. The failure list is a bounded, access-ordered map
 * guarded by FAILED_LOCK.
 */
package com.github.tvbox.osc.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.base.LocalVideoUtils;
import androidx.base.PlaceholderCache;
import androidx.base.PlaceholderState;
import androidx.base.PosterUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.tvbox.osc.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

public final class PosterGlide {
    private PosterGlide() {
    }

    /**
     * Failed URL dedupe policy:
     * - Remember failures for a while; during that time only the cache is used.
     * - Use elapsed realtime (monotonic) so wall-clock changes won't affect TTL.
     * - Bounded to avoid unbounded growth.
     */
    private static final long FAILED_TTL_MS = 5 * 60_000L; // 5 minutes
    /**
     * Cap on remembered failures; once a put brings the map to 501 entries, the least recently
     * looked-up or added URL is dropped.
     */
    private static final int FAILED_MAX = 500;

    /**
     * Shared by every poster load: a center crop, plus a disk cache of the fetched source data, so
     * a cache-only retry can still decode from disk what an earlier fetch stored.
     */
    private static final RequestOptions POSTER_OPTIONS =
            new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

    /**
     * Guards sFailed even for lookups, because get on an access-ordered map moves the entry and so
     * changes the map.
     */
    private static final Object FAILED_LOCK = new Object();
    /**
     * The third constructor argument, true, orders entries by access; removeEldestEntry is checked
     * after each put and drops the head once size goes past FAILED_MAX.
     */
    private static final LinkedHashMap<String, Long> sFailed = new LinkedHashMap<String, Long>(64, 0.75f, true) {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > FAILED_MAX;
        }
    };

    /**
     * Forgets every failure at once, so each URL gets a full network attempt on its next load.
     */
    public static void clearFailed() {
        synchronized (FAILED_LOCK) {
            sFailed.clear();
        }
    }

    /**
     * put overwrites any earlier time for the URL, which restarts its TTL.
     */
    private static void markFailed(String url) {
        synchronized (FAILED_LOCK) {
            sFailed.put(url, SystemClock.elapsedRealtime());
        }
    }

    private static void unmarkFailed(String url) {
        synchronized (FAILED_LOCK) {
            sFailed.remove(url);
        }
    }

    /**
     * Returns true only while the failure is younger than FAILED_TTL_MS; an expired entry is
     * removed during the lookup.
     */
    private static boolean isFailed(String url) {
        synchronized (FAILED_LOCK) {
            Long t = sFailed.get(url);
            if (t == null) return false;
            long now = SystemClock.elapsedRealtime();
            // Example: a failure recorded at 1000 ms is still active at 301000 ms (a gap of
            // exactly 300000) and expires at 301001 ms.
            if (now - t > FAILED_TTL_MS) {
                sFailed.remove(url);
                return false;
            }
            return true;
        }
    }

    /**
     * local defaults to false here, so the URL goes through PosterUrls.normalize and no size
     * override is applied.
     */
    public static void into(ImageView view, String url) {
        into(view, url, false);
    }

    public static void into(ImageView view, String url, boolean local) {
        intoInternal(view, url, local, 0, 0);
    }

    /**
     * Sizes are in dp; a zero or negative value in either one turns the override off, as the other
     * overloads do by passing 0, 0.
     */
    public static void into(ImageView view, String url, int widthDp, int heightDp) {
        intoInternal(view, url, false, widthDp, heightDp);
    }

    private static void intoInternal(ImageView view, String url, boolean local, int widthDp, int heightDp) {
        Context context = view.getContext();

        // Placeholder state is cached per variant and dropped when the variant changes.
        boolean night = LocalVideoUtils.isNight(context);
        // PlaceholderCache.variant records the mode the cached states were built for; when the
        // mode flips, both slots are dropped so the placeholder is rebuilt for the new mode.
        if (night != PlaceholderCache.variant) {
            PlaceholderCache.night = null;
            PlaceholderCache.day = null;
        }
        PlaceholderState cachedState = night ? PlaceholderCache.night : PlaceholderCache.day;
        if (cachedState == null) {
            // Checked again under the class lock, so two threads that miss the cache at the same
            // time build only one state.
            synchronized (PlaceholderCache.class) {
                cachedState = night ? PlaceholderCache.night : PlaceholderCache.day;
                if (cachedState == null) {
                    Drawable source = context.getDrawable(R.drawable.ic_poster_placeholder);
                    // A missing drawable, or one without a ConstantState, gives a null state,
                    // which is still wrapped and cached.
                    Drawable.ConstantState state = source != null ? source.getConstantState() : null;
                    cachedState = new PlaceholderState(night, state);
                    if (night) {
                        PlaceholderCache.night = cachedState;
                    } else {
                        PlaceholderCache.day = cachedState;
                    }
                    PlaceholderCache.variant = night;
                }
            }
        }
        Drawable placeholder = cachedState.newDrawable(context.getResources());

        // buildGlideModel normalizes again with local=true, which only trims, so PosterUrls.normalize runs once.
        String finalUrl = normalizeUrl(url, local);
        if (TextUtils.isEmpty(finalUrl)) {
            clearAndShowPlaceholder(view, placeholder);
            return;
        }

        Object model = buildGlideModel(finalUrl, true);
        if (model == null) {
            clearAndShowPlaceholder(view, placeholder);
            return;
        }

        boolean failed = isFailed(finalUrl);

        // The same placeholder drawable is shown while the load runs and again if it fails.
        RequestBuilder<Drawable> request = Glide.with(view)
                .load(model)
                .apply(POSTER_OPTIONS)
                .placeholder(placeholder)
                .error(placeholder);
        // For a recently failed URL, Glide is kept off the network; a cache miss then fails at
        // once and the placeholder shows.
        if (failed) {
            request = request.onlyRetrieveFromCache(true);
        }

        RequestBuilder<Drawable> requestWithListener = request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Only a normal attempt records a failure. A failed cache-only retry keeps the old
                // time, so the entry expires FAILED_TTL_MS after the first failure, and the next
                // load after that goes to the network.
                if (!failed) {
                    markFailed(finalUrl);
                }
                // Don't alter fallback path; Glide will handle showing the error placeholder.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Any success clears the mark, including one served from cache while the URL was
                // marked as failed.
                unmarkFailed(finalUrl);
                return false;
            }
        });

        // The dp sizes are turned into pixels with AutoSizeUtils before the override; when either
        // size is not positive, the view's own size is used.
        if (widthDp > 0 && heightDp > 0) {
            requestWithListener.override(AutoSizeUtils.dp2px(view.getContext(), widthDp),
                    AutoSizeUtils.dp2px(view.getContext(), heightDp)).into(view);
        } else {
            requestWithListener.into(view);
        }
    }

    /**
     * Normalize poster URL:
     * - Empty or blank input gives null.
     * - Local: trim only.
     * - Remote: trim, then normalize through PosterUrls.normalize.
     */
    public static String normalizeUrl(String url, boolean local) {
        // Null and empty input return early; a string of only whitespace trims to empty and also
        // gives null.
        if (TextUtils.isEmpty(url)) return null;
        String trimmed = url.trim();
        if (trimmed.isEmpty()) return null;
        if (local) {
            // trim only (do not decode local paths here)
            return trimmed;
        }

        // Remote URLs are trimmed first, then passed to PosterUrls.normalize.
        return PosterUrls.normalize(trimmed);
    }

    /**
     * Convert VOD poster URL into Glide model URL or extended model (GlideUrl).
     *
     * Supported extensions:
     * - @Headers=jsonObject
     * - @Cookie=xxx
     * - @Referer=xxx
     * - @User-Agent=xxx
     *
     * @param local passed to {@link #normalizeUrl(String, boolean)} as the local flag.
     */
    public static Object buildGlideModel(String raw, boolean local) {
        String url = normalizeUrl(raw, local);
        if (TextUtils.isEmpty(url)) return null;
        // data: URIs are returned untouched, so an '@' inside their payload is never parsed as an
        // extension.
        if (url.startsWith("data:")) {
            return url;
        }

        int markIdx = url.indexOf('@');
        if (markIdx < 0) {
            return url;
        }
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        int pos = markIdx;
        final int len = url.length();
        boolean hasExt = false;

        // Each pass reads one @key=value segment. The value runs to the next '@' or to the end, so
        // a value that contains '@' is cut there and the rest is read as a new key.
        while (pos < len) {
            int keyStart = pos + 1;
            if (keyStart >= len) break;

            int eq = url.indexOf('=', keyStart);
            // A segment with no '=' ends parsing; headers read from earlier segments are kept.
            if (eq < 0) break;

            int valueStart = eq + 1;
            int valueEnd = url.indexOf('@', valueStart);
            if (valueEnd < 0) valueEnd = len;

            String key = url.substring(keyStart, eq);
            String value = url.substring(valueStart, valueEnd);

            switch (key) {
                case "Headers":
                    hasExt |= addJsonHeaders(headers, value);
                    break;
                case "Cookie":
                    headers.addHeader("Cookie", value);
                    hasExt = true;
                    break;
                case "Referer":
                    headers.addHeader("Referer", value);
                    hasExt = true;
                    break;
                case "User-Agent":
                    headers.addHeader("User-Agent", value);
                    hasExt = true;
                    break;
                // Unknown keys are skipped; if no known key adds a header, the whole string,
                // suffix included, is returned as the model.
                default:
                    break;
            }

            pos = valueEnd;
        }
        if (!hasExt) {
            return url;
        }
        // An input that starts with '@' has no URL part and gives null, which intoInternal shows
        // as the placeholder.
        String realUrl = url.substring(0, markIdx);
        if (TextUtils.isEmpty(realUrl)) {
            return null;
        }

        try {
            // Build the headers from the builder.
            return new GlideUrl(realUrl, headers.build());
        } catch (Throwable e) {
            // Fall back to the plain URL if the headers model can't be built.
            return realUrl;
        }
    }

    /**
     * A JSON primitive is added as its string, while objects and arrays are sent as their JSON
     * text; null and empty values are skipped. Returns true only if at least one header was added,
     * and false for empty, non-object or unparsable input.
     */
    private static boolean addJsonHeaders(LazyHeaders.Builder builder, String json) {
        boolean added = false;
        if (TextUtils.isEmpty(json)) return false;
        try {
            JsonElement je = JsonParser.parseString(json);
            if (!je.isJsonObject()) return false;
            JsonObject obj = je.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                String k = entry.getKey();
                JsonElement v = entry.getValue();
                if (v == null || v.isJsonNull()) continue;
                String vs = v.isJsonPrimitive() ? v.getAsString() : v.toString();
                if (TextUtils.isEmpty(vs)) continue;
                builder.addHeader(k, vs);
                added = true;
            }
            return added;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Used when the URL is empty or gives no model, so the view neither keeps its previous image
     * nor receives one from an earlier load that is still running.
     */
    private static void clearAndShowPlaceholder(ImageView view, Drawable placeholder) {
        // Cancel any pending load before showing the placeholder.
        try {
            Glide.with(view).clear(view);
        } catch (Throwable ignored) {
        }
        view.setImageDrawable(placeholder);
    }
}
