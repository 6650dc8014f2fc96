/*
 * Checks the Glide setup for poster images: the app's Glide module and its OkHttp loader, the '@'
 * options parsed from a poster address into request headers, dp sizing, placeholders, a
 * five-minute memory of failed addresses and the scroll pauser. Each test runs against a local
 * image server serving stubs/images and a 300×450 px ImageView in a fresh activity. tearDown
 * resets the Glide singleton and the failure memory so that no test sees another test's state.
 */
package com.github.tvbox.osc.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ImageServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PosterGlideTest {
    private ImageServer server;
    private Activity activity;
    private ImageView poster;

    @Before
    public void setUp() throws Exception {
        server = new ImageServer(new File("stubs/images"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        poster = new ImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        // A fixed pixel size gives Glide a target size; setUp then idles the looper so the layout
        // pass runs before any load.
        root.addView(poster, new FrameLayout.LayoutParams(300, 450));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Dropping the singleton makes the next test build Glide again through the app module.
        Glide.tearDown();
        // Without this, a failed address recorded in one test would stop a later test from
        // fetching it.
        PosterGlide.clearFailed();
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Idles before sleeping so that callbacks already posted run first. The condition is
        // asserted once more after the 10 s deadline, so a success that arrives late still passes.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void glideUsesTheAppModule() throws Exception {
        Context context = activity.getApplicationContext();
        Glide glide = Glide.get(context);
        assertTrue(GlideApp.with(poster) instanceof GlideRequests);
        // The pool must match a calculator using 4 memory-cache screens and differ from the
        // default calculator, which shows the module's options were applied.
        assertEquals(new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(4).build().getBitmapPoolSize(),
                glide.getBitmapPool().getMaxSize());
        assertNotEquals(new MemorySizeCalculator.Builder(context).build().getBitmapPoolSize(), glide.getBitmapPool().getMaxSize());
        boolean okHttp = false;
        // At least one of the loaders registered for GlideUrl must be OkHttp's.
        for (ModelLoader<GlideUrl, ?> loader : glide.getRegistry().getModelLoaders(new GlideUrl(server.url("/poster.png")))) {
            okHttp |= loader instanceof OkHttpUrlLoader;
        }
        assertTrue(okHttp);

        // A plain Glide load still goes through TvboxGlideCallFactory: it reads the '@' options.
        Glide.with(poster).load(server.url("/poster.png") + "@Referer=r").into(poster);
        waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
        ImageServer.Hit hit = server.hits("/poster.png").get(0);
        assertEquals("r", hit.headers.get("Referer"));
        // When no User-Agent option is given, the request carries one that starts with
        // Dalvik/2.1.0.
        assertTrue(hit.headers.get("User-Agent").startsWith("Dalvik/2.1.0"));
        // The module's decode format is RGB_565, which uses 2 bytes per pixel where ARGB_8888 uses
        // 4.
        assertEquals(Bitmap.Config.RGB_565, ((BitmapDrawable) poster.getDrawable()).getBitmap().getConfig());
        assertTrue(new File(context.getCacheDir(), "glide-cache").isDirectory());
    }

    @Test
    public void posterArrivesWithTheUrlHeadersAndDpSize() throws Exception {
        // Options follow the address, each one introduced by '@' as Name=value; Headers takes a
        // JSON object whose entries become headers.
        PosterGlide.into(poster, server.url("/poster.png") + "@Referer=x@User-Agent=y@Cookie=z@Headers={\"k\":\"v\"}", 100, 150);
        waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
        ImageServer.Hit hit = server.hits("/poster.png").get(0);
        assertEquals("x", hit.headers.get("Referer"));
        assertEquals("y", hit.headers.get("User-Agent"));
        assertEquals("z", hit.headers.get("Cookie"));
        assertEquals("v", hit.headers.get("k"));
        Bitmap bitmap = ((BitmapDrawable) poster.getDrawable()).getBitmap();
        // 100×150 dp at xhdpi (2 px per dp) gives 200×300 px, not the view's own 300×450.
        assertEquals(200, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    @Test
    public void atSignThatStartsNoOptionStaysInTheAddress() throws Exception {
        // The '@' before b.c starts no known option, so the whole string, query included, is
        // requested as the address.
        PosterGlide.into(poster, server.url("/poster.png") + "?by=a@b.c");
        waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.hits("/poster.png?by=a@b.c").size());
    }

    @Test
    public void failedPosterShowsPlaceholderAndIsNotFetchedForFiveMinutes() throws Exception {
        String url = server.url("/missing.png");
        PosterGlide.into(poster, url);
        // getRequest reads the request Glide stored on the view; waiting until it is no longer
        // running covers both success and failure.
        waitFor(() -> !new DrawableImageViewTarget(poster).getRequest().isRunning());
        assertEquals(1, server.hits("/missing.png").size());
        // A failed load leaves the placeholder, which is a GradientDrawable.
        assertTrue(poster.getDrawable() instanceof GradientDrawable);

        // Even with a leading space the address is recognised as the failed one, so no second
        // request is made.
        PosterGlide.into(poster, " " + url);
        waitFor(() -> !new DrawableImageViewTarget(poster).getRequest().isRunning());
        assertEquals(1, server.hits("/missing.png").size());
        assertTrue(poster.getDrawable() instanceof GradientDrawable);

        // Moving the looper clock 5 min 1 s ahead expires the failure entry, so the same address
        // is fetched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        PosterGlide.into(poster, url);
        waitFor(() -> server.hits("/missing.png").size() == 2);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightPlaceholderWhenOptionsHaveNoImageUrl() {
        // Options with no URL before them give no model: the placeholder shows and nothing is fetched.
        PosterGlide.into(poster, "@Referer=x");
        // Checked synchronously: the placeholder is set at once, and with no model no request
        // reaches the server.
        assertTrue(server.hits.isEmpty());
        // With the night qualifier the placeholder takes the darker fill colour.
        assertEquals(0xFF2B2B2E, ((GradientDrawable) poster.getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void scrollPauserPausesWhileSettling() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        boolean[] keepLoading = {false};
        GlideScrollPauser.attach(list, () -> keepLoading[0]);

        // smoothScrollBy puts the list in the settling state, and while it settles the pauser
        // pauses Glide requests for this list.
        list.smoothScrollBy(0, 500);
        assertTrue(Glide.with(list).isPaused());
        // Stopping the scroll makes the list idle, and requests resume.
        list.stopScroll();
        assertFalse(Glide.with(list).isPaused());

        // When the supplier returns true, loading goes on even while the list settles.
        keepLoading[0] = true;
        list.smoothScrollBy(0, 500);
        assertFalse(Glide.with(list).isPaused());
    }
}
