/*
 * Loads Python spiders through Chaquopy and caches one per site key. getSpider starts the
 * interpreter once, asks the "app" module to build a script for an api, wraps it in a PySpider,
 * initialises it and stores it. proxyInvoke hands proxy requests to a cached spider chosen by
 * pickSpider. The module and spider cache are static and shared by all instances, while recentKey
 * belongs to each instance.
 */
package com.github.ralmelia.crawler;

import androidx.base.AppLog;
import androidx.base.PyPaths;

import com.chaquo.python.PyObject;
import com.chaquo.python.Python;
import com.chaquo.python.android.AndroidPlatform;
import com.github.tvbox.osc.base.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PyLoader {

    private static final String TAG = "PyLoader";
    private static volatile PyObject app;
    private static final ConcurrentHashMap<String, Spider> spiders = new ConcurrentHashMap<>();
    /**
     * One lock object per key, so different keys can load in parallel while one key loads only
     * once.
     */
    private static final ConcurrentHashMap<String, Object> spiderLocks = new ConcurrentHashMap<>();

    private volatile String recentKey = "";

    /**
     * Double-checked locking; the volatile field lets other threads see the module once it is set.
     */
    private static PyObject ensureApp() {
        if (app == null) {
            synchronized (PyLoader.class) {
                if (app == null) {
                    if (!Python.isStarted())
                        Python.start(new AndroidPlatform(App.instance));
                    app = Python.getInstance().getModule("app");
                }
            }
        }
        return app;
    }

    /**
     * Tries the request's siteKey, then recentKey, then any cached spider in map order; with
     * siteKey "a" uncached and "b" as recentKey, b is returned.
     */
    private Spider pickSpider(Map<String, String> extra) {
        if (extra != null) {
            String key = extra.get("siteKey");
            if (key != null && !key.isEmpty()) {
                Spider hit = spiders.get(key);
                if (hit != null) return hit;
            }
        }
        if (!recentKey.isEmpty()) {
            Spider hit = spiders.get(recentKey);
            if (hit != null) return hit;
        }
        for (Spider v : spiders.values()) if (v != null) return v;
        return null;
    }

    public static void release() {
        for (Spider s : spiders.values()) {
            try {
                // Each call has its own try, so one failure still lets destroy and the remaining
                // spiders run.
                s.cancelByTag();
            } catch (Throwable ignored) {
            }
            try {
                s.destroy();
            } catch (Throwable ignored) {
            }
        }
        spiders.clear();
        spiderLocks.clear();
    }

    public Spider getCachedSpider(String key) {
        if (key == null || key.isEmpty()) return null;
        return spiders.get(key);
    }

    public Spider getSpider(String key, String api, String ext) {
        // Set before loading, so it changes even if loading fails.
        recentKey = key;
        Spider cur = spiders.get(key);
        if (cur != null) return cur;
        synchronized (spiderLocks.computeIfAbsent(key, k -> new Object())) {
            // Checked again inside the lock, since another thread may have stored a spider
            // meanwhile.
            cur = spiders.get(key);
            if (cur != null) return cur;
            try {
                PyObject appModule = ensureApp();
                PyObject script = appModule.callAttr("spider", PyPaths.scriptDir().getAbsolutePath(), api);
                PySpider spider = new PySpider(appModule, script, api);
                spider.siteKey = key;
                spider.init(App.instance, ext);
                spiders.put(key, spider);
                return spider;
            } catch (Throwable e) {
                AppLog.e(TAG, e);
                // SpiderNull is not cached, so the next call retries loading.
                return new SpiderNull();
            }
        }
    }

    public Object[] proxyInvoke(Map<String, String> params) {
        try {
            Spider sp = pickSpider(params);
            return sp != null ? sp.proxyLocal(params) : null;
        } catch (Throwable e) {
            AppLog.e(TAG, e);
            return null;
        }
    }
}
