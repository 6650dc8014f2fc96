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
import android.os.Looper;

import androidx.base.ActiveDanmaku;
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
        Hawk.put("danmaku_auto_api", server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TvDanmakuView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        r = view.renderer;
    }

    @After
    public void tearDown() {
        view.reset();
        server.stop();
    }

    // As the VOD player does for a new item: load, then feed state and position.
    private void play(String episode, long position) throws InterruptedException {
        DanmakuLoader.load(view, "星际旅行", episode);
        for (int i = 0; i < 100 && view.controller.items == null; i++) {
            Thread.sleep(50);
            // One frame: a pending layout pass holds back posted messages until then.
            idle(16);
        }
        view.setPlaying(true);
        view.setPosition(position);
    }

    private void idle(long ms) {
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
        return r.viewWidth - (r.viewWidth + a.width) * (clock - a.item.time) / 8000f;
    }

    @Test
    public void showsTheItemsDanmakuInStepWithThePosition() throws Exception {
        play("1", 0);
        idle(3500);
        assertEquals("name=%E6%98%9F%E9%99%85%E6%97%85%E8%A1%8C&episode=1", server.requests.get(0));
        assertEquals(3500, r.now, 20);
        ActiveDanmaku first = find(r.primaryLayer, "开始了");
        assertEquals(expectedX(first, r.now), r.xOf(first), 0.5f);
        ActiveDanmaku green = find(r.primaryLayer, "绿色滚动");
        assertEquals(expectedX(green, r.now), r.xOf(green), 0.5f);
        ActiveDanmaku top = find(r.topGroup, "顶部红字");
        assertEquals((r.viewWidth - top.width) / 2, r.xOf(top), 0.01f);
        assertEquals(0, top.y, 0.01f);
        ActiveDanmaku bottom = find(r.bottomGroup, "底部黄字");
        assertEquals(r.viewHeight - r.laneHeight, bottom.y, 0.01f);
        assertNull(find(r.primaryLayer, "第十二秒"));

        Bitmap shot = Bitmap.createBitmap(r.viewWidth, r.viewHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int red = 0;
        for (int x = 0; x < r.viewWidth; x++) {
            for (int y = 0; y < (int) r.laneHeight; y++) {
                int p = shot.getPixel(x, y);
                red += (p == 0xFFFF0000) ? 1 : 0;
            }
        }
        assertTrue(red > 20);
    }
}
