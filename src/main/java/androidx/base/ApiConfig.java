package androidx.base;

import android.text.TextUtils;

import com.github.ralmelia.crawler.PyLoader;
import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.bean.SourceBean;
import com.orhanobut.hawk.Hawk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The loaded API config: the sources of the config that Hawk "api_url" names. Every source
 * lookup goes through getSource(key); a reload also releases the Python sources' spiders (PyLoader).
 */
public final class ApiConfig {
    /**
     * Created and loaded on the first get(), under the class lock.
     */
    private static ApiConfig instance;

    /** A daemon thread: the loader lives as long as the process and must not keep it alive. */
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "api-config");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Always replaced whole and never changed in place, so readers need no lock. It stays empty
     * until a load finishes.
     */
    private volatile Map<String, SourceBean> sources = Collections.emptyMap();
    /** Bumped by each reload so an older load that finishes late is dropped. */
    private int generation;

    public static synchronized ApiConfig get() {
        if (instance == null) {
            instance = new ApiConfig();
            instance.reload();
        }
        return instance;
    }

    /** Forgets the loaded sources and loads the config api_url names now, off the main thread. */
    public synchronized void reload() {
        // Taken under the same lock the finished load uses to compare it, so only the latest
        // reload's result is kept.
        final int gen = ++generation;
        // The old config's Python spiders go with it.
        PyLoader.release();
        // Until the new load finishes, getSource answers null for every key.
        sources = Collections.emptyMap();
        final String url = Hawk.get("api_url", "");
        // Without an address no load is queued. The bumped generation still makes any older load
        // in flight drop its result.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        loader.execute(() -> {
            try {
                List<SourceBean> list = SourceApi.config(url);
                Map<String, SourceBean> map = new LinkedHashMap<>();
                for (SourceBean source : list) {
                    // With a duplicate key the later source wins, but it keeps the earlier one's
                    // position in the order.
                    map.put(source.getKey(), source);
                }
                synchronized (ApiConfig.this) {
                    if (gen == generation) {
                        sources = map;
                    }
                }
            } catch (Exception ex) {
                // A failed load leaves the config empty.
                AppLog.e("ApiConfig", ex);
            }
        });
    }

    /**
     * The home page's source: the one Hawk "home_source_key" names, else the first with an api;
     * null when there is none. Waits for a load in flight (the loader runs one task at a time).
     */
    public SourceBean getHomeSource() throws Exception {
        // An empty task queued behind any pending load; get() returns once it has run, and
        // rethrows if it failed.
        loader.submit(() -> { }).get();
        SourceBean home = getSource(Hawk.get("home_source_key", ""));
        // Used only when the named key is missing: the first source in config order with a
        // non-empty api.
        for (SourceBean source : sources.values()) {
            if (home == null && !TextUtils.isEmpty(source.getApi())) {
                home = source;
            }
        }
        return home;
    }

    /** The source with that key, or null when the loaded config has none. */
    public SourceBean getSource(String key) {
        return key == null ? null : sources.get(key);
    }
}
