package com.chaquo.python;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Chaquopy's Python runtime (Chaquopy can't be had, and no served package runs the
 * app's Python). It runs no Python. Its one module, "app", answers the calls PyLoader and PySpider
 * make, plainly: spider(dir, api) copies the script at api into dir (an unreadable script fails as
 * an import would) and returns a spider object; init keeps the ext; localProxy answers 200 text/plain
 * with the script's api and the params it was sent; other spider calls return None (null).
 * Every call is written to {@link #calls} so tests can read what the app asked for.
 */
public class Python {
    /** Calls the module "app" received, in order, e.g. "init http://…/demo.py {ext}" (a spider shows as its api). */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static Python instance;
    private final PyObject app = new AppModule();

    public abstract static class Platform {
    }

    public static synchronized boolean isStarted() {
        return instance != null;
    }

    public static synchronized void start(Platform platform) {
        if (instance != null) throw new IllegalStateException("Python already started");
        instance = new Python();
    }

    public static synchronized Python getInstance() {
        if (instance == null) throw new IllegalStateException("Python not started");
        return instance;
    }

    /**
     * Only "app" is found, whereas Chaquopy imports any module on its path.
     */
    public PyObject getModule(String name) {
        if ("app".equals(name)) return app;
        throw new PyException("ModuleNotFoundError: " + name, null);
    }

    /** A loaded script: where it came from, and the ext its init was given. */
    static final class SpiderObject extends PyObject {
        final String api;
        String ext;

        SpiderObject(String api) {
            super(api);
            this.api = api;
        }
    }

    static final class AppModule extends PyObject {
        AppModule() {
            super("<module 'app'>");
        }

        @Override
        public PyObject callAttr(String name, Object... args) {
            try {
                return call(name, args);
            } catch (PyException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new PyException("TypeError: " + e, e);
            }
        }

        private PyObject call(String name, Object... args) {
            StringBuilder call = new StringBuilder(name);
            for (Object arg : args) call.append(' ').append(arg);
            calls.add(call.toString());
            switch (name) {
                case "spider":
                    return load((String) args[0], (String) args[1]);
                case "init":
                    ((SpiderObject) args[0]).ext = (String) args[1];
                    return null;
                case "localProxy":
                    SpiderObject spider = (SpiderObject) args[0];
                    // Sorted, as the reply is made from the params (null params fail as in Python).
                    String body = spider.api + " " + new TreeMap<Object, Object>((Map<?, ?>) args[1]);
                    InputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                    return new PyObject(new Object[]{200, "text/plain", in});
                default:
                    if (args.length > 0 && args[0] instanceof SpiderObject) return null;
                    return super.callAttr(name, args);
            }
        }

        private static PyObject load(String dir, String api) {
            // The script is fetched and copied but never run, so errors inside it do not surface
            // at load time as they would in Chaquopy.
            try (InputStream in = new URL(api).openStream()) {
                File file = new File(dir, new File(new URL(api).getPath()).getName());
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return new SpiderObject(api);
            } catch (Exception e) {
                throw new PyException("ImportError: " + api, e);
            }
        }
    }
}
