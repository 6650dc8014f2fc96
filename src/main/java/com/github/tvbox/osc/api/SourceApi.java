package com.github.tvbox.osc.api;

import androidx.base.GsonHolder;
import androidx.base.ProxyRules;
import androidx.base.UrlRewriter;

import com.github.ralmelia.crawler.PyLoader;
import com.github.ralmelia.crawler.Spider;
import com.github.tvbox.osc.bean.MovieSort;
import com.github.tvbox.osc.bean.SourceBean;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.glide.TvboxGlideCallFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one place that knows how the app talks to a video source: plain JSON over HTTP, read with
 * the app's Gson (GsonHolder.gson). Relative URLs in a reply are resolved against the URL that gave it.
 * Every call blocks, so callers run it off the main thread. The shapes (also in the README):
 * <pre>
 * config   GET &lt;api_url&gt;                {"sites":[{"key","name","type","api"}], "rewrite":{prefix:to}, "proxyHosts":[host]}
 * repo     GET &lt;subscription url&gt;       {"urls":[{"name","url"}]}      lines, each a config URL
 * multi    GET &lt;subscription url&gt;       {"houses":[{"name","url"}]}    houses, each a repo URL
 * classes  GET &lt;api&gt;/categories          {"categories":[{"id","name"}]}
 * page     GET &lt;api&gt;/list?id=X&amp;page=N    {"id","page","pagecount","list":[item...]}
 * detail   GET &lt;api&gt;/detail?id=X         item
 * item     {"id","name","pic","note","folder":true|false, "year","area","type","actor","director","des"}
 *          detail adds "play":[{"title","flag","episodes":[{"name","url"}]}]
 * </pre>
 * A Python source (api ending in .py) answers classes, page and detail through its spider instead.
 */
public final class SourceApi {
    /** Loads and keeps the spiders of Python sources (api ending in .py); ApiConfig releases them on reload. */
    public static final PyLoader py = new PyLoader();

    /** The app's current client (primaryClient when a DoH is chosen, else defaultClient), with the source timeouts. */
    public static OkHttpClient client() {
        // The client is read on every call, so a change of current client applies to the next
        // request. newBuilder shares the base client's pool and dispatcher and changes only the
        // timeouts.
        return TvboxGlideCallFactory.currentClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /** A named URL: a line of a repo, or a house of a multi-repo. */
    public static class Entry {
        public String name;
        public String url;
    }

    /** What a subscription URL gives: lines (a repo), houses (a multi-repo), or neither (a config). */
    public static class Index {
        public List<Entry> urls;
        public List<Entry> houses;
    }

    public static class Config {
        public List<SourceBean> sites;
        /** Optional play-URL rules: prefix rewrites for the system player, hosts mpv plays through the local proxy. */
        public Map<String, String> rewrite;
        public List<String> proxyHosts;
    }

    /** One page of a category or folder; id and page say which request it answers. */
    public static class Page {
        public String id;
        public int page;
        public int pagecount;
        public List<VodInfo> list;

        /**
         * pagecount stays 0, so an empty page reports no further pages.
         */
        public static Page empty(String id, int page) {
            Page p = new Page();
            p.id = id;
            p.page = page;
            p.list = new ArrayList<>();
            return p;
        }
    }

    public static String get(HttpUrl url) throws IOException {
        // try-with-resources closes the response even when the status check throws, which frees
        // the connection.
        try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx status is an error, and the code and URL are carried in the message.
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            // The whole body is read into memory as one string.
            return response.body().string();
        }
    }

    private static HttpUrl parse(String url) throws IOException {
        // A null or unparsable URL, including a scheme other than http or https, is reported as an
        // I/O failure.
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        return parsed;
    }

    private static String resolve(HttpUrl base, String url) {
        // Null or empty becomes "", never null.
        if (url == null || url.isEmpty()) {
            return "";
        }
        HttpUrl resolved = base.resolve(url);
        // A relative value is resolved against the folder of the URL that gave it, so "api/x" from
        // ".../dir/config.json" becomes ".../dir/api/x". A value that cannot be resolved is kept
        // as it is.
        return resolved == null ? url : resolved.toString();
    }

    /** The sources of the config at url, their api made absolute. */
    public static List<SourceBean> config(String url) throws IOException {
        HttpUrl base = parse(url);
        Config config = GsonHolder.gson.fromJson(get(base), Config.class);
        // An empty body parses to null. A reply without sites is not a config and throws.
        if (config == null || config.sites == null) {
            throw new IOException("not a config: " + url);
        }
        for (SourceBean site : config.sites) {
            // A site with no api ends up with "", which fails later in parse as a bad url.
            site.api = resolve(base, site.api);
        }
        // The loaded config's rules replace the last one's (MyVideoView.resolvePlayUrl reads them).
        UrlRewriter.rules.clear();
        if (config.rewrite != null) {
            for (Map.Entry<String, String> rule : config.rewrite.entrySet()) {
                // Both prefix and target are made absolute against the config URL.
                UrlRewriter.rules.put(resolve(base, rule.getKey()), resolve(base, rule.getValue()));
            }
        }
        // The host list is cleared even when the new config lists none, so hosts never carry over
        // from an earlier config.
        ProxyRules.pendingHosts.clear();
        if (config.proxyHosts != null) {
            ProxyRules.pendingHosts.addAll(config.proxyHosts);
        }
        return config.sites;
    }

    /** Reads a subscription URL as a repo or multi-repo index; neither list is set for a config. */
    public static Index index(String url) throws IOException {
        HttpUrl base = parse(url);
        Index index = GsonHolder.gson.fromJson(get(base), Index.class);
        // An empty reply gives an Index with both lists null, which reads as a config.
        if (index == null) {
            index = new Index();
        }
        resolveAll(base, index.urls);
        resolveAll(base, index.houses);
        return index;
    }

    private static void resolveAll(HttpUrl base, List<Entry> entries) {
        if (entries == null) return;
        for (Entry entry : entries) {
            entry.url = resolve(base, entry.url);
        }
    }

    private static HttpUrl.Builder api(SourceBean source, String op) throws IOException {
        // The op is appended as one more path segment: an api of ".../v1" gives
        // ".../v1/categories". An api that does not parse throws IOException.
        return parse(source.getApi()).newBuilder().addPathSegment(op);
    }

    private static boolean isPython(SourceBean source) {
        // A null api is not Python. The suffix test is case-sensitive, so ".PY" goes over HTTP.
        return source.getApi() != null && source.getApi().endsWith(".py");
    }

    /** A Python source answers through its spider (PyLoader), not HTTP; its failures read as I/O ones. */
    private static String fromSpider(SourceBean source, SpiderCall call) throws IOException {
        try {
            return call.call(py.getSpider(source.getKey(), source.getApi(), source.ext));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private interface SpiderCall {
        String call(Spider spider) throws Exception;
    }

    public static List<MovieSort.SortData> categories(SourceBean source) throws IOException {
        // The spider is always asked with filter false.
        String json = isPython(source) ? fromSpider(source, spider -> spider.homeContent(false))
                : get(api(source, "categories").build());
        MovieSort sort = GsonHolder.gson.fromJson(json, MovieSort.class);
        // Never null: a missing list becomes an empty one.
        return sort == null || sort.categories == null ? new ArrayList<MovieSort.SortData>() : sort.categories;
    }

    public static Page page(SourceBean source, String id, int page) throws IOException {
        String json = isPython(source)
                ? fromSpider(source, spider -> spider.categoryContent(id, String.valueOf(page), false, new HashMap<String, String>()))
                : get(api(source, "list").addQueryParameter("id", id).addQueryParameter("page", String.valueOf(page)).build());
        Page result = GsonHolder.gson.fromJson(json, Page.class);
        if (result == null) {
            return Page.empty(id, page);
        }
        // The reply answers this request whatever it echoes; a missing list is an empty page.
        result.id = id;
        result.page = page;
        if (result.list == null) {
            result.list = new ArrayList<>();
        }
        return result;
    }

    public static VodInfo detail(SourceBean source, String id) throws IOException {
        // The URL is built even for a Python source, because it is the base for resolving pic and
        // episode URLs. This means a Python source's api must also parse as an HTTP URL.
        HttpUrl url = api(source, "detail").addQueryParameter("id", id).build();
        String json = isPython(source) ? fromSpider(source, spider -> spider.detailContent(Collections.singletonList(id))) : get(url);
        // An empty reply gives null, and null is returned to the caller.
        VodInfo info = GsonHolder.gson.fromJson(json, VodInfo.class);
        if (info != null && info.pic != null) {
            info.pic = resolve(url, info.pic);
        }
        if (info != null && info.play != null) {
            for (VodInfo.PlayLine line : info.play) {
                // Lines without episodes are skipped; an episode with no url gets "".
                if (line.episodes == null) continue;
                for (VodInfo.Episode episode : line.episodes) {
                    episode.url = resolve(url, episode.url);
                }
            }
        }
        return info;
    }

    private SourceApi() {
    }
}
