/*
 * Tests the danmaku overlay view and its loader end to end. A local API server answers from
 * stubs/danmaku/comments.tsv, DanmakuLoader fetches an episode's comments into the view, and the
 * tests drive playback state and position while reading item placement from the view's renderer.
 * Frames run only as a test advances the main looper clock, so each placement check is tied to an
 * exact number of simulated milliseconds. A 1 s change of position only moves the clock, while a
 * large jump rebuilds what is shown.
 */
package com.github.tvbox.osc.player.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import androidx.base.ActiveDanmaku;
import androidx.base.DanmakuItem;
import androidx.base.DanmakuRenderer;
import androidx.base.ItemGroup;

import com.github.tvbox.stubs.DanmakuApiServer;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvDanmakuViewTest {
    private DanmakuApiServer server;
    private TvDanmakuView view;
    private DanmakuRenderer r;

    @Before
    public void setUp() throws Exception {
        // Frames then come at vsyncs on the looper clock, not at once (a re-posting callback would never end).
        ShadowChoreographer.setPaused(true);
        server = DanmakuApiServer.start(new File("stubs/danmaku/comments.tsv"));
        // Points the loader at the local server; a test may overwrite this key with its own list
        // of addresses.
        Hawk.put("danmaku_auto_api", server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TvDanmakuView(activity);
        activity.setContentView(view);
        // One 16 ms frame lays the view out, so the renderer knows its size before it is captured.
        idle(16);
        r = view.renderer;
    }

    @After
    public void tearDown() {
        // Releases the renderer and stops its frames so that nothing keeps running into the next
        // test.
        view.reset();
        server.stop();
    }

    // As the VOD player does for a new item: load, then feed state and position.
    private void play(String episode, long position) throws InterruptedException {
        DanmakuLoader.load(view, "星际旅行", episode);
        // Waits up to 100 × 50 ms = 5 s of wall time for the fetched items to arrive, and does not
        // fail if they never come.
        for (int i = 0; i < 100 && view.controller.items == null; i++) {
            Thread.sleep(50);
            // One frame: a pending layout pass holds back posted messages until then.
            idle(16);
        }
        view.setPlaying(true);
        view.setPosition(position);
    }

    private void idle(long ms) {
        // Advances the looper clock by ms and runs each message that falls due by then, vsync
        // frames included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ActiveDanmaku find(ItemGroup group, String text) {
        for (ActiveDanmaku a : group.items) {
            if (a.item.text.equals(text)) {
                return a;
            }
        }
        return null;
    }

    // Where a scrolling item's left edge must be once the clock is at `clock`.
    private float expectedX(ActiveDanmaku a, long clock) {
        // An item enters at the right edge at its own time and travels viewWidth plus its own
        // width in 8000 ms. For a 640 px view, a 100 px item and 4000 ms elapsed: 640 − 740 × 0.5
        // = 270.
        return r.viewWidth - (r.viewWidth + a.width) * (clock - a.item.time) / 8000f;
    }

    @Test
    public void showsTheItemsDanmakuInStepWithThePosition() throws Exception {
        play("1", 0);
        idle(3500);
        // The first request carries the encoded name and the episode as query parameters.
        assertEquals("name=%E6%98%9F%E9%99%85%E6%97%85%E8%A1%8C&episode=1", server.requests.get(0));
        // Placed for the position 3.5 s, give or take the one frame (~2 px) the clock may lag.
        ActiveDanmaku first = find(r.primaryLayer, "开始了");
        assertEquals(expectedX(first, 3500), r.xOf(first), 2f);
        ActiveDanmaku green = find(r.primaryLayer, "绿色滚动");
        assertEquals(expectedX(green, 3500), r.xOf(green), 2f);
        ActiveDanmaku top = find(r.topGroup, "顶部红字");
        // A top item is centred horizontally on the first row.
        assertEquals((r.viewWidth - top.width) / 2, r.xOf(top), 0.01f);
        assertEquals(0, top.y, 0.01f);
        ActiveDanmaku bottom = find(r.bottomGroup, "底部黄字");
        // A bottom item sits one lane above the bottom edge.
        assertEquals(r.viewHeight - r.laneHeight, bottom.y, 0.01f);
        // This item is not yet due at 3.5 s.
        assertNull(find(r.primaryLayer, "第十二秒"));

        Bitmap shot = Bitmap.createBitmap(r.viewWidth, r.viewHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int red = 0;
        // Counts pure red pixels in the first lane's rows, where the red top item is drawn; more
        // than 20 shows its text was actually painted.
        for (int x = 0; x < r.viewWidth; x++) {
            for (int y = 0; y < (int) r.laneHeight; y++) {
                int p = shot.getPixel(x, y);
                red += (p == Color.RED) ? 1 : 0;
            }
        }
        assertTrue(red > 20);
    }

    @Test
    public void pauseFreezesTheClockAndAJumpOverTwoSecondsRepositions() throws Exception {
        play("1", 0);
        idle(3500);
        // Pausing stops the frame loop, so neither the clock nor x may change over the next 2 s.
        view.setPlaying(false);
        ActiveDanmaku first = find(r.primaryLayer, "开始了");
        float x = r.xOf(first);
        idle(2000);
        assertFalse(view.frameScheduled);
        assertEquals(x, r.xOf(first), 0f);

        // A 1 s drift only moves the clock; what is on screen stays.
        view.setPosition(view.getPosition() + 1000);
        assertTrue(r.primaryLayer.items.contains(first));
        // Going from about 4.5 s to 30.6 s rebuilds the screen: earlier items are removed, and
        // items due by then are placed as if they had been scrolling all along.
        view.setPosition(30600);
        assertNull(find(r.primaryLayer, "开始了"));
        ActiveDanmaku thirty = find(r.primaryLayer, "三十秒到了");
        assertEquals(expectedX(thirty, 30600), r.xOf(thirty), 0.01f);
        assertNotNull(find(r.topGroup, "三十秒顶部"));
        // Back to the start: nothing has its time yet.
        view.setPosition(0);
        assertTrue(r.primaryLayer.items.isEmpty() && r.topGroup.items.isEmpty());
    }

    @Test
    public void speedScalesTheClockAndIsFlooredAtATenth() throws Exception {
        play("1", 0);
        // At speed 2 the clock gains about 2000 ms per 1000 ms of looper time; the 40 ms tolerance
        // covers a couple of 16 ms frames.
        view.setSpeedFactor(2f);
        idle(1000);
        assertEquals(2000, r.now, 40);
        // A factor of 0 is raised to 0.1, so 1000 ms of looper time adds exactly 100 ms to the
        // position.
        view.setSpeedFactor(0f);
        long before = view.getPosition();
        idle(1000);
        assertEquals(before + 100, view.getPosition());
    }

    @Test
    public void hidingStopsFramesAndShowingCatchesUp() throws Exception {
        play("1", 0);
        idle(500);
        // updateDrawState reads visible and is what stops or restarts the frames.
        view.visible = false;
        view.updateDrawState();
        long frozen = r.now;
        idle(3000);
        assertFalse(view.frameScheduled);
        assertEquals(frozen, r.now);
        view.visible = true;
        view.updateDrawState();
        idle(100);
        // Once shown again, the clock catches up to the playing time 500 + 3000 + 100 = 3600 ms,
        // and items due by then, such as the top one, are placed.
        assertEquals(3600, r.now, 40);
        assertNotNull(find(r.topGroup, "顶部红字"));
    }

    @Test
    public void aNewItemReplacesTheDataAndResetReleasesTheRenderer() throws Exception {
        play("1", 0);
        idle(2500);
        // Loading episode 2 replaces the data with its single item and clears the screen; that
        // item appears once its time has passed, here within 1.1 s.
        play("2", 0);
        assertEquals(1, view.controller.items.length);
        assertTrue(r.primaryLayer.items.isEmpty());
        idle(1100);
        assertNotNull(find(r.primaryLayer, "第二集开始"));
        view.reset();
        // After reset the renderer is released, its executor and the items are dropped, and no
        // frame is scheduled any more.
        assertTrue(r.released);
        assertNull(r.executor);
        assertNull(view.controller.items);
        idle(1000);
        assertFalse(view.frameScheduled);
    }

    @Test
    public void lanesKeepScrollingItemsApartAndFixedOnesStack() {
        String wide = "很长的一条弹幕很长的一条弹幕很长的一条弹幕";
        List<DanmakuItem> data = new ArrayList<>();
        // Twice the lane count of wide items, all at one time. With 10 lanes, for example, 20
        // items give 10 in the primary layer and 9 in the secondary layer, and one is dropped.
        for (int i = 0; i < 2 * r.laneCount; i++) {
            data.add(item(1000, wide, DanmakuItem.MODE_SCROLL));
        }
        data.add(item(1000, "上一", DanmakuItem.MODE_TOP));
        data.add(item(1000, "上二", DanmakuItem.MODE_TOP));
        data.add(item(6000, "上三", DanmakuItem.MODE_TOP));
        view.setData(data);
        view.setPosition(1000);
        // Items of one time fill the lanes, then the lanes between them; the rest is dropped.
        assertEquals(r.laneCount, r.primaryLayer.items.size());
        assertEquals(r.laneCount - 1, r.secondaryLayer.items.size());
        // Secondary items sit half a lane lower, between the primary lanes.
        assertEquals(r.laneHeight / 2, r.secondaryLayer.items.get(0).y, 0.01f);
        // The second top item with the same time stacks on the next row.
        assertEquals(r.laneHeight, find(r.topGroup, "上二").y, 0.01f);
        // Fixed items leave after 4 s, scrolling ones after 8 s; a freed row is taken again.
        view.setPosition(6000);
        // At 6000 the two top items from 1000 have left, and the third one takes the freed first
        // row.
        assertEquals(1, r.topGroup.items.size());
        assertEquals(0, find(r.topGroup, "上三").y, 0.01f);
        view.setPosition(9000);
        // The scrolling items timed at 1000 are gone by 9000, which is 8 s after their time.
        assertTrue(r.primaryLayer.items.isEmpty());
    }

    @Test
    public void theLoaderTakesTheFirstApiThatAnswersInTimeOrder() {
        // Addresses are comma-separated and trimmed. Port 1 on the loopback host does not answer,
        // so the second address is used and the third is never asked, giving exactly one request.
        Hawk.put("danmaku_auto_api", " http://127.0.0.1:1/ ," + server.url() + "," + server.url());
        List<DanmakuItem> items = DanmakuLoader.fetch("星际旅行", "1");
        assertEquals(1, server.requests.size());
        assertEquals("开始了", items.get(0).text);
        // The fourth row is a yellow bottom item; its colour is compared as a plain RGB value with
        // no alpha byte.
        assertEquals(0xFFFF00, items.get(3).color);
        assertEquals(DanmakuItem.MODE_BOTTOM, items.get(3).mode);
        Hawk.put("danmaku_auto_api", "http://127.0.0.1:1/");
        // When no address answers, fetch returns null rather than an empty list.
        assertNull(DanmakuLoader.fetch("星际旅行", "1"));
    }

    /**
     * Sets only time, text and mode; every other field keeps its default value.
     */
    private static DanmakuItem item(long time, String text, int mode) {
        DanmakuItem item = new DanmakuItem();
        item.time = time;
        item.text = text;
        item.mode = mode;
        return item;
    }
}
