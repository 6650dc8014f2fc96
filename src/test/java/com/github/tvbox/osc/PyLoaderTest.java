/*
 * Tests PyLoader, the loader in SourceApi.py, against the local video source server, with every
 * Python call recorded in Python.calls. Each test releases the loader and clears that log, so
 * loads() counts only the spiders the test built. The cases cover a config's Python source used by
 * the folder, home and detail screens through one cached spider, a reload destroying it, one build
 * for two concurrent callers, failed loads left uncached, and which spider proxyInvoke picks.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.base.ApiConfig;
import androidx.base.LocalProxy;
import androidx.base.PyPaths;

import com.chaquo.python.Python;
import com.github.ralmelia.crawler.PyLoader;
import com.github.ralmelia.crawler.PySpider;
import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.crawler.SpiderNull;
import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.ui.activity.DetailActivity;
import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.github.tvbox.osc.ui.activity.SplashActivity;
import com.github.tvbox.stubs.VideoSourceServer;
import com.orhanobut.hawk.Hawk;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PyLoaderTest {
    static VideoSourceServer server;
    /**
     * The same static loader the screens reach, so spiders they build can be read back here.
     */
    final PyLoader loader = SourceApi.py;

    @BeforeClass
    public static void startServer() throws Exception {
        server = VideoSourceServer.start(new File("stubs/video-source"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void fresh() {
        // Drops spiders cached by an earlier test, so each test starts with none.
        PyLoader.release();
        Python.calls.clear();
    }

    static long loads() {
        // Counts log entries starting with "spider ", one per script load; a log of spider, init
        // and categoryContent entries counts 1.
        return Python.calls.stream().filter(c -> c.startsWith("spider ")).count();
    }

    static String proxied(Object[] reply) throws Exception {
        // The reply is read as status, a second element not used here, and the body stream; the \A
        // delimiter matches only at input start, so next() returns the whole body, and try closes
        // the stream.
        assertEquals(200, reply[0]);
        try (InputStream in = (InputStream) reply[2]) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A folder of a Python source is asked through PyLoader; a config reload releases it. */
    @Test
    public void pythonSourceOfConfigLoadsThroughPyLoader() throws Exception {
        Hawk.put("api_url", server.url("pyconfig.json"));
        ApiConfig.get().reload();
        // The config loads in the background; the wait ends once its py source is known.
        SourcesTest.waitFor("config", () -> ApiConfig.get().getSource("py") != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderBrowseActivity.class)
                .putExtra("sourceKey", "py").putExtra("id", "lib").putExtra("title", "脚本");
        Robolectric.buildActivity(FolderBrowseActivity.class, intent).setup();
        String api = server.url("scripts/demo.py");
        // The entry records the script URL, category lib, page 1, filter false and an empty
        // extend, so the folder page went through the spider.
        SourcesTest.waitFor("page", () -> Python.calls.contains("categoryContent " + api + " lib 1 false {}"));
        assertEquals(1, loads());
        // init got the script URL and the JSON ext from the config.
        assertTrue(Python.calls.contains("init " + api + " {\"token\":\"t1\"}"));
        // The script was downloaded into the script directory.
        assertTrue(new File(PyPaths.scriptDir(), "demo.py").isFile());
        Spider spider = loader.getCachedSpider("py");
        assertEquals("py", ((PySpider) spider).siteKey);
        // Asking again with the same key returns the cached instance, and the load count stays 1.
        assertSame(spider, loader.getSpider("py", api, ""));
        assertEquals(1, loads());

        // The home's tabs and the detail screen ask the spider too, not "<script>.py/categories" or "/detail".
        Hawk.put("home_source_key", "py");
        // With home_source_key set above, py becomes the home source; Splash then starts Main the
        // way MainScreenTest.launch does.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, MainScreenTest.launcher()).setup().get();
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // homeContent with filter false feeds the home tabs.
        SourcesTest.waitFor("home", () -> Python.calls.contains("homeContent " + api + " false"));
        intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("sourceKey", "py").putExtra("id", "m1");
        Robolectric.buildActivity(DetailActivity.class, intent).setup();
        SourcesTest.waitFor("detail", () -> Python.calls.contains("detailContent " + api + " [m1]"));
        // No request went to a path under the script URL, such as demo.py/categories; the message
        // lists every request.
        assertFalse(server.requests.toString(), server.requests.toString().contains("demo.py/"));
        // Folder, home and detail shared one load.
        assertEquals(1, loads());

        // Reloading the config destroys the cached spider and empties the cache.
        ApiConfig.get().reload();
        assertTrue(Python.calls.contains("destroy " + api));
        assertNull(loader.getCachedSpider("py"));
    }

    @Test
    public void twoCallersAtOnceBuildOneSpider() throws Exception {
        // Both threads wait on this latch, so their getSpider calls start together.
        CountDownLatch go = new CountDownLatch(1);
        Spider[] got = new Spider[2];
        Thread[] threads = new Thread[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            threads[i] = new Thread(() -> {
                try {
                    go.await();
                } catch (InterruptedException ignored) {
                }
                got[n] = loader.getSpider("py", server.url("scripts/demo.py"), "x");
            });
            threads[i].start();
        }
        go.countDown();
        // Each join waits at most 8 s; a hung thread leaves its slot null and fails the checks
        // below.
        for (Thread t : threads) t.join(8000);
        assertTrue(got[0] instanceof PySpider);
        assertSame(got[0], got[1]);
        // One build, so both callers got the one spider built.
        assertEquals(1, loads());
    }

    @Test
    public void failedLoadIsNotCachedSoTheNextCallRetries() {
        String api = server.url("scripts/missing.py");
        // The missing script gives a SpiderNull rather than null, and nothing is cached for the
        // key.
        assertTrue(loader.getSpider("lost", api, "") instanceof SpiderNull);
        assertNull(loader.getCachedSpider("lost"));
        assertTrue(loader.getSpider("lost", api, "") instanceof SpiderNull);
        // Two loads: the failure was not cached, so the second call tried again.
        assertEquals(2, loads());
    }

    /** The proxy picks by siteKey, then the last key asked for, then any cached spider. */
    @Test
    public void proxyInvokePicksSpider() throws Exception {
        Map<String, String> none = Collections.singletonMap("siteKey", "nope");
        // Nothing is cached yet, so even the fallbacks find no spider.
        assertNull(loader.proxyInvoke(none));
        // b differs from a only by a query, so the two keys get two separate spiders.
        String a = server.url("scripts/demo.py"), b = a + "?v=2";
        loader.getSpider("k1", a, "");
        loader.getSpider("k2", b, "");
        // The reply body is the spider's script URL followed by the params it received.
        assertEquals(a + " {siteKey=k1}", proxied(loader.proxyInvoke(Collections.singletonMap("siteKey", "k1"))));
        // The app's local proxy hands /proxy requests to the same spiders.
        URL viaProxy = new URL("http://127.0.0.1:" + LocalProxy.port + "/proxy?siteKey=k1");
        // The stream is wrapped as a 200 reply so proxied can read it the same way.
        assertEquals(a + " {siteKey=k1}", proxied(new Object[]{200, null, viaProxy.openStream()}));
        // An unknown siteKey falls back to the last key asked through getSpider, k2, not the k1
        // the proxy calls used.
        assertEquals(b + " {siteKey=nope}", proxied(loader.proxyInvoke(none)));
        // lost fails and is not cached, so the last key asked has no spider and the pick falls to
        // any cached one.
        loader.getSpider("lost", server.url("scripts/missing.py"), "");
        assertNotNull(loader.proxyInvoke(none));
        // The stand-in fails on null params, as Python would; the failure gives null.
        assertNull(loader.proxyInvoke(null));
    }
}
