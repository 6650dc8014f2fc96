package androidx.base;

import android.text.TextUtils;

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
 * lookup goes through q(key), so script sources (PyLoader) can be joined here later.
 */
public final class e5 {
    private static e5 instance;

    /** A daemon thread: the loader lives as long as the process and must not keep it alive. */
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "e5-config");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Map<String, SourceBean> sources = Collections.emptyMap();
    /** Bumped by each reload so an older load that finishes late is dropped. */
    private int generation;

    public static synchronized e5 n() {
        if (instance == null) {
            instance = new e5();
            instance.e();
        }
        return instance;
    }

    /** Forgets the loaded sources and loads the config api_url names now, off the main thread. */
    public synchronized void e() {
        final int gen = ++generation;
        sources = Collections.emptyMap();
        final String url = Hawk.get("api_url", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        loader.execute(() -> {
            try {
                List<SourceBean> list = SourceApi.config(url);
                Map<String, SourceBean> map = new LinkedHashMap<>();
                for (SourceBean source : list) {
                    map.put(source.getKey(), source);
                }
                synchronized (e5.this) {
                    if (gen == generation) {
                        sources = map;
                    }
                }
            } catch (Exception ex) {
                hc0.i("e5", ex);
            }
        });
    }

    /** The source with that key, or null when the loaded config has none. */
    public SourceBean q(String key) {
        return key == null ? null : sources.get(key);
    }
}
