/*
 * Checks that DNS-over-HTTPS selection decides how the app resolves host names. Each test runs
 * against a fresh local DoH server, which knows two names and maps both to loopback, and a web
 * server that serves files from stubs/video-source. A test picks a server either through the main
 * screen's menu or by storing JSON under DohChooser.KEY and calling DohChooser.apply. It then
 * fetches through the app's Glide call factory and reads doh.queries to see which lookups reached
 * the server. `start` must run before each test and `stop` after it.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.base.ApiConfig;
import androidx.base.DohChooser;
import androidx.base.HttpClients;
import androidx.base.LocalProxy;

import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.bean.Doh;
import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.glide.TvboxGlideCallFactory;
import com.github.tvbox.osc.player.danmaku.DanmakuLoader;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.github.tvbox.osc.ui.activity.SplashActivity;
import com.github.tvbox.osc.ui.activity.SubscriptionActivity;
import com.github.tvbox.stubs.DanmakuApiServer;
import com.github.tvbox.stubs.DohServer;
import com.github.tvbox.stubs.VideoSourceServer;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class DohTest {
    /**
     * Built again for every test in start; its queries list records each lookup it receives as
     * "name TYPE", for example "poster.example.com A".
     */
    DohServer doh;
    VideoSourceServer web;

    @Before
    public void start() throws Exception {
        // Only these names get an answer. unknownNameFailsThroughDoh shows that a name outside the
        // map ends in UnknownHostException.
        Map<String, String> names = new HashMap<>();
        names.put("poster.example.com", "127.0.0.1");
        names.put("source.example.com", "127.0.0.1");
        doh = DohServer.start(names);
        // web.url(path) returns a loopback URL for a file under this directory; fetch swaps its
        // host for a name that must be resolved.
        web = VideoSourceServer.start(new File("stubs/video-source"));
    }

    @After
    public void stop() {
        // Both servers are stopped so the next test's start can bind new ones.
        doh.stop();
        web.stop();
    }

    /** Fetches path from the web stand-in at host through the app's call factory (Glide's). */
    String fetch(String host, String path) throws Exception {
        String url = web.url(path).replace("127.0.0.1", host);
        // A name that cannot be resolved throws out of execute instead of returning a code, and
        // try-with-resources closes the response body either way.
        try (Response r = new TvboxGlideCallFactory().newCall(new Request.Builder().url(url).build()).execute()) {
            return String.valueOf(r.code());
        }
    }

    /** Opens the main screen's "more" list, its DoH entry, then taps the server called name. */
    void pick(MainActivity main, String name) {
        main.getCurrentHomeFragment().binding.more.performClick();
        // The DoH menu entry opens a list; idling the main looper lets that list appear before it
        // is searched.
        MainScreenTest.clickText(main.getWindow().getDecorView(), "DoH 解析");
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("row " + name, rows.isEmpty());
        // The last match in view-tree order is tapped. A list opened most recently is added to the
        // tree after any earlier view that has the same text.
        rows.get(rows.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chosen server resolves the app's requests (Glide's call factory); off restores the system DNS. */
    @Test
    public void chosenServerResolvesAppRequestsAndOffRestoresSystemDns() throws Exception {
        // The doh_list key supplies a custom server list with one entry. Its host,
        // doh.example.com, is not in the DoH map, so the "ips" value gives the address used to
        // reach the server itself.
        Hawk.put("doh_list", "[{\"name\":\"本地DoH\",\"url\":\"http://doh.example.com:" + doh.port()
                + "/dns-query\",\"ips\":[\"127.0.0.1\"]}]");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, MainScreenTest.launcher()).setup().get();
        // The main screen is built from the intent the splash screen started, as it would be on
        // launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        pick(main, "本地DoH");
        assertEquals("DoH：本地DoH", ShadowToast.getTextOfLatestToast());
        assertEquals("200", fetch("poster.example.com", "config.json"));
        // The recorded A query proves the 200 came through the chosen server rather than through
        // system DNS.
        assertTrue(doh.queries.toString(), doh.queries.contains("poster.example.com A"));

        // A subscription on a name only the DoH server knows: its config, categories, danmaku and the local proxy's fetch.
        String config = web.url("config.json").replace("127.0.0.1", "source.example.com");
        SubscriptionActivity subs = SourcesTest.subscriptions(new Subscription("DoH源", config));
        SourcesTest.tapRow(subs, 0);
        // Loading a subscription is asynchronous; waitFor polls until source "demo" exists in the
        // new config.
        SourcesTest.waitFor("config", () -> ApiConfig.get().getSource("demo") != null);
        assertEquals("已切换订阅：DoH源", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SourceApi.categories(ApiConfig.get().getSource("demo")).size());
        assertTrue(doh.queries.contains("source.example.com A"));
        // The proxy's /mpvhls endpoint fetches whatever its url parameter names. Because the
        // config URL uses the DoH-only host, reading a body that contains "sites" shows the
        // proxy's own HTTP client also resolved through DoH.
        URL viaProxy = new URL("http://127.0.0.1:" + LocalProxy.port + "/mpvhls/x.m3u8?url=" + Uri.encode(config));
        assertTrue(new Scanner(viaProxy.openStream(), "UTF-8").useDelimiter("\\A").next().contains("\"sites\""));
        DanmakuApiServer danmaku = DanmakuApiServer.start(new File("stubs/danmaku/comments.tsv"));
        // The danmaku API key points at a host that only DoH knows, so a non-null result from
        // DanmakuLoader.fetch means its request was resolved there.
        Hawk.put("danmaku_auto_api", danmaku.url().replace("127.0.0.1", "source.example.com"));
        assertNotNull(DanmakuLoader.fetch("星际旅行", "1"));
        danmaku.stop();

        // "关闭" is entry 0 of the built-in list, the one with an empty URL. Picking it clears
        // HttpClients.primaryClient.
        pick(main, "关闭");
        assertNull(HttpClients.primaryClient);
        // The query count is taken before the fetch. An unchanged count afterwards shows the
        // lookup of localhost never reached the DoH server.
        int seen = doh.queries.size();
        assertEquals("200", fetch("localhost", "config.json"));
        assertEquals(seen, doh.queries.size());
    }

    @Test
    public void unresolvableBootstrapIpsFallBackToSystemDnsForTheServer() throws Exception {
        // No bootstrap ip resolves, so the DoH server's own host is looked up by the system.
        Hawk.put(DohChooser.KEY, "{\"name\":\"x\",\"url\":\"http://localhost:" + doh.port()
                + "/dns-query\",\"ips\":[\"bad.invalid\",\"\"]}");
        DohChooser.apply();
        assertEquals("200", fetch("poster.example.com", "config.json"));
        assertTrue(doh.queries.contains("poster.example.com A"));
    }

    @Test
    public void unknownNameFailsThroughDoh() throws Exception {
        // An entry with only a url, no name and no ips, is enough for apply to route lookups.
        Hawk.put(DohChooser.KEY, "{\"url\":\"http://localhost:" + doh.port() + "/dns-query\"}");
        DohChooser.apply();
        try {
            fetch("other.example.com", "config.json");
            // Getting here means the name resolved, which fails the test.
            throw new AssertionError("resolved");
        } catch (java.net.UnknownHostException expected) {
            // The query reached the server, so the failure came from its empty answer and not from
            // skipping DoH.
            assertTrue(doh.queries.contains("other.example.com A"));
        }
    }

    @Test
    public void builtInListJsonParsingAndEqualityByUrl() {
        // The built-in list is read from the application's resources: entry 0 is the off entry
        // with an empty URL and entry 1 is the first real server.
        List<Doh> builtIn = Doh.get(RuntimeEnvironment.getApplication());
        assertEquals("关闭", builtIn.get(0).getName());
        assertEquals("", builtIn.get(0).getUrl());
        assertEquals("https://doh.pub/dns-query", builtIn.get(1).getUrl());

        List<Doh> parsed = Doh.arrayFrom(JsonParser.parseString(
                "[{\"name\":\"A\",\"url\":\"https://doh.pub/dns-query\",\"ips\":[\"1.12.12.12\"]}]"));
        // Equality compares only the URL. This parsed entry is named "A", yet it equals built-in
        // entry 1, which has the same URL.
        assertEquals(builtIn.get(1), parsed.get(0));
        assertEquals(1, parsed.get(0).getHosts().size());
        assertNotEquals(builtIn.get(2), parsed.get(0));
        // A JSON null yields an empty list rather than null.
        assertTrue(Doh.arrayFrom(JsonParser.parseString("null")).isEmpty());
        // The string from toString is read back by objectFrom, and the name survives the round
        // trip.
        Doh back = Doh.objectFrom(parsed.get(0).toString());
        assertEquals("A", back.getName());
        // An empty string still yields an object, one whose URL is empty.
        assertEquals("", Doh.objectFrom("").getUrl());
    }
}
