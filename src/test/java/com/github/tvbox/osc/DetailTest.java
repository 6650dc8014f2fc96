/*
 * Robolectric tests of DetailActivity run end to end against local servers for a video source
 * config and a danmaku API. They cover opening an item from the home grid, bad intents, switching
 * between the system player and mpv, play-URL rules per engine, the controller's popup sheets,
 * danmaku timing, and casting the playing episode. setUp registers fake media for both episodes,
 * points api_url and danmaku_auto_api at the servers, reloads ApiConfig and opens item m1 of
 * source demo, so every test begins with that activity playing. waitFor mixes looper time with
 * real sleeps because the servers answer on other threads.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.base.ApiConfig;
import androidx.base.CastManager;
import androidx.base.DialogWrapper;
import androidx.base.GridFragment;
import androidx.base.HomeFragment;
import androidx.base.LocalProxy;
import androidx.base.MpvPlayer;
import androidx.base.ProxyRules;
import androidx.base.UrlRewriter;

import com.github.tvbox.osc.base.App;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.danmaku.TvDanmakuView;
import com.github.tvbox.osc.ui.activity.DetailActivity;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.github.tvbox.osc.ui.activity.SplashActivity;
import com.github.tvbox.osc.ui.dialog.*;
import com.github.tvbox.stubs.DanmakuApiServer;
import com.github.tvbox.stubs.VideoSourceServer;
import com.lxj.xpopup.core.BasePopupView;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.server.DlnaRenderer;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DetailTest.SpeedMediaPlayer.class)
public class DetailTest {
    /** Keeps the playback params (speed) as a real MediaPlayer does. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1 and returns whatever was last set, so a speed chosen in the control
         * sheet can be read back through the player.
         */
        PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    VideoSourceServer server;
    DanmakuApiServer danmaku;
    DetailActivity activity;
    MyVideoView player;

    @Before
    public void setUp() throws Exception {
        // Danmaku frames come at vsyncs on the looper clock (re-posting frames would run the clock on).
        ShadowChoreographer.setPaused(true);
        server = VideoSourceServer.start(new File("stubs/video-source"));
        // ShadowMediaPlayer plays only data sources registered with it; each episode gets 600000
        // ms of duration and no preparation delay.
        for (String media : new String[]{"m1-1.mp4", "m1-2.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("media/" + media)),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        Hawk.put("api_url", server.url("config.json"));
        danmaku = DanmakuApiServer.start(new File("stubs/danmaku/comments.tsv"));
        Hawk.put("danmaku_auto_api", danmaku.url());
        // The reload completes asynchronously, so setUp waits until the demo source is known.
        ApiConfig.get().reload();
        waitFor(() -> ApiConfig.get().getSource("demo") != null);
        // The intent the home grid, the collect page and the last-viewed bar send (DetailActivity.start).
        play(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("sourceKey", "demo").putExtra("id", "m1"));
    }

    void play(Intent open) throws InterruptedException {
        // Finishes the previous activity so that only one DetailActivity is live at a time.
        if (activity != null) activity.finish();
        activity = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        player = activity.videoView;
        // play returns only after the player has reached STATE_PLAYING.
        waitFor(() -> player.getCurrentPlayState() == VideoView.STATE_PLAYING);
    }

    @After
    public void tearDown() {
        server.stop();
        danmaku.stop();
    }

    /**
     * Each round advances the looper clock 20 ms and sleeps 25 ms of real time, so 200 rounds
     * cover at most 4 s of looper time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static String url(MyVideoView view) throws Exception {
        // mUrl is private in BaseVideoView and is read by reflection to check the exact URL handed
        // to the player.
        java.lang.reflect.Field f = BaseVideoView.class.getDeclaredField("mUrl");
        f.setAccessible(true);
        return (String) f.get(view);
    }

    <T extends BasePopupView> T open(int button, Class<T> type) {
        // Shows the controller first so that its buttons can be clicked.
        activity.controller.show();
        activity.controller.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup(type);
    }

    <T extends BasePopupView> T popup(Class<T> type) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Searches from the top-most decor child down, so the latest popup of that type wins;
        // returns null if none is attached.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(decor.getChildAt(i))) return type.cast(decor.getChildAt(i));
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTheItemPlaysItsFirstEpisodeAndAnother() throws Exception {
        // From the app's start: the home grid's first category has the item.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.github.tvbox.osc")).setup().get();
        // Builds MainActivity from the intent that the splash started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitFor(() -> main.getCurrentHomeFragment() != null && main.getCurrentHomeFragment().binding.pager.getAdapter() != null);
        HomeFragment home = main.getCurrentHomeFragment();
        long page = home.binding.pager.getAdapter().getItemId(0);
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which is how the
        // first page's GridFragment is found.
        waitFor(() -> home.getChildFragmentManager().findFragmentByTag("f" + page) != null);
        GridFragment grid = (GridFragment) home.getChildFragmentManager().findFragmentByTag("f" + page);
        waitFor(() -> grid.adapter.getItemCount() > 0);
        // Measuring and laying out the grid at 720x1280 creates the cells that getChildAt(0)
        // clicks.
        grid.list.measure(0, 0);
        grid.list.layout(0, 0, 720, 1280);
        grid.list.getChildAt(0).performClick();
        play(shadowOf(main).getNextStartedActivity());

        assertEquals("星际旅行", App.instance.vodInfo.name);
        // The activity and App must hold the same VodInfo object, not copies.
        assertSame(activity.vodInfo, App.instance.vodInfo);
        assertEquals(server.url("media/m1-1.mp4"), url(player));
        assertEquals("第1集", App.instance.vodInfo.playNote);

        // The second button of episodeGroup plays the second episode, m1-2.mp4.
        activity.episodeGroup.getChildAt(1).performClick();
        waitFor(() -> player.getCurrentPlayState() == VideoView.STATE_PLAYING);
        assertEquals(server.url("media/m1-2.mp4"), url(player));
        assertEquals("第2集", App.instance.vodInfo.playNote);
    }

    @Test
    public void unknownSourceClosesAndAnItemWithoutLinesDoesNotPlay() throws Exception {
        Intent open = new Intent(activity, DetailActivity.class).putExtra("sourceKey", "nope").putExtra("id", "m1");
        // An unknown source key finishes the activity during setup itself.
        assertTrue(Robolectric.buildActivity(DetailActivity.class, open).setup().get().isFinishing());
        waitFor(() -> "源信息缺失，无法打开详情".equals(ShadowToast.getTextOfLatestToast()));
        open.putExtra("sourceKey", "demo").putExtra("id", "m2");
        DetailActivity m2 = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        waitFor(() -> "暂无播放地址".equals(ShadowToast.getTextOfLatestToast()));
        // Item m2 still shows its title, but with no play URL the player stays idle.
        assertEquals("山间小屋", m2.titleText.getText().toString());
        assertEquals(VideoView.STATE_IDLE, m2.videoView.getCurrentPlayState());
    }

    @Test
    public void switchesEngineAndDecoderAndResumes() throws Exception {
        // Twenty seconds of looper time move the fake media's position forward by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        long at = player.getCurrentPosition();
        assertTrue(at >= 20000);

        // The first switch from the system player lands on mpv with software decoding and resumes
        // no earlier than the saved position.
        player.switchPlayerType();
        waitFor(() -> player.getCurrentPlayState() == VideoView.STATE_PLAYING);
        MpvPlayer mpv = (MpvPlayer) player.getMediaPlayer();
        assertFalse(mpv.hardwareDecoding);
        assertTrue(player.getCurrentPosition() >= at);

        // With mpv pinned, a switch while playing only changes mpv's decoder.
        player.setPinnedMpv(true);
        player.switchPlayerType();
        // assertSame shows that no new player was created; only the decoder flag flipped.
        assertSame(mpv, player.getMediaPlayer());
        assertTrue(mpv.hardwareDecoding);

        // Unpinned, two switches leave the system player in use, and startPlayback(null) must then
        // bring mpv back.
        player.setPinnedMpv(false);
        player.switchPlayerType();
        player.switchPlayerType();
        waitFor(() -> player.getCurrentPlayState() == VideoView.STATE_PLAYING);
        assertFalse(player.getMediaPlayer() instanceof MpvPlayer);
        player.startPlayback(null);
        waitFor(() -> player.getCurrentPlayState() == VideoView.STATE_PLAYING);
        assertTrue(player.getMediaPlayer() instanceof MpvPlayer);
    }

    @Test
    public void resolvesPlayUrlsPerEngine() throws Exception {
        // The config's play-URL rules: the system player plays the rewritten URL, pinned mpv the proxied one.
        Hawk.put("api_url", server.url("rules.json"));
        // rules.json carries the play-URL rules; the finally block clears the static tables they
        // fill so later tests get the plain config.
        ApiConfig.get().reload();
        waitFor(() -> ApiConfig.get().getSource("demo") != null);
        // Built in the same form as a proxied URL: the LocalProxy port, the mpvhls path, the
        // encoded source URL and flag=line1.
        String viaMpv = "http://127.0.0.1:" + LocalProxy.port + "/mpvhls/x.m3u8?url="
                + Uri.encode(server.url("media/m1-1.mp4")) + "&flag=line1";
        // Both resolved URLs are registered with the shadow player so they can play.
        for (String media : new String[]{server.url("mirror/m1-1.mp4"), viaMpv}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        String stream = "http://cdn.test/a/index.m3u8";
        try {
            play(new Intent(activity, DetailActivity.class).putExtra("sourceKey", "demo").putExtra("id", "m1"));
            assertEquals(server.url("mirror/m1-1.mp4"), url(player));
            player.setPinnedMpv(true);
            activity.episodeGroup.getChildAt(0).performClick();
            waitFor(() -> player.getCurrentPlayState() == VideoView.STATE_PLAYING);
            assertEquals(viaMpv, url(player));
            // With false, the cdn.test host is rewritten to mirror.test and the path is kept.
            assertEquals("http://mirror.test/a/index.m3u8", MyVideoView.resolvePlayUrl(stream, null, false));
            // For mpv, an adm3u8 path on the local host is turned into mpvhls.
            assertEquals("http://127.0.0.1:1/mpvhls/x", MyVideoView.resolvePlayUrl("http://127.0.0.1:1/adm3u8/x", null, true));
            // No local proxy running: the original.
            int port = LocalProxy.port;
            // With port 0 no proxy is assumed, so the URL comes back unchanged; the real port is
            // restored right after.
            LocalProxy.port = 0;
            assertEquals(stream, MyVideoView.resolvePlayUrl(stream, null, true));
            LocalProxy.port = port;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Referer", "r");
            // Headers travel as h_-prefixed query parameters, so Referer r becomes h_Referer=r
            // beside flag=line1.
            String proxied = MyVideoView.resolvePlayUrl(stream, headers, true);
            assertTrue(proxied, proxied.startsWith("http://127.0.0.1:" + port + "/mpvhls/x.m3u8?url="));
            assertTrue(proxied, proxied.contains("flag=line1") && proxied.contains("h_Referer=r"));
            // The proxy fetches what its url parameter names.
            URL viaProxy = new URL("http://127.0.0.1:" + port + "/mpvhls/x.m3u8?url=" + Uri.encode(server.url("config.json")));
            assertTrue(new Scanner(viaProxy.openStream(), "UTF-8").useDelimiter("\\A").next().contains("\"sites\""));
            // A host that matches no rule passes through unchanged even for mpv.
            assertEquals("http://other.test/v.mp4", MyVideoView.resolvePlayUrl("http://other.test/v.mp4", null, true));
        } finally {
            UrlRewriter.rules.clear();
            ProxyRules.pendingHosts.clear();
        }
    }

    @Test
    public void opensEachPlayerSheetFromTheController() {
        BasePopupView detail = open(R.id.vod_detail, VideoDetailDialog.class);
        View sheet = detail.getPopupImplView();
        // These texts come from the demo item in the served config.
        assertEquals("年份：2014", text(sheet, R.id.detail_year));
        assertEquals("简介：一次穿越虫洞的旅行。", text(sheet, R.id.detail_desc));
        assertEquals("线路一", text(sheet, R.id.detail_source));
        sheet.findViewById(R.id.detail_poster_container).performClick();
        DialogWrapper preview = (DialogWrapper) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // A downward swipe on the preview layout must close the preview dialog.
        swipeDown(preview.layout);
        assertFalse(preview.isShowing());
        sheet.findViewById(R.id.detail_close).performClick();
        assertFalse(detail.isShow());

        // The fifth chip (index 4) in the speed row sets 1.5x on the player and on the OSD speed
        // label.
        BasePopupView control = open(R.id.vod_control, PlayingControlDialog.class);
        ((ViewGroup) control.findViewById(R.id.control_speed)).getChildAt(4).performClick();
        assertEquals(1.5f, player.getSpeed(), 0f);
        assertEquals("1.5x", activity.controller.osdSpeed.getText().toString());
        // Clicking the engine row switches to mpv with software decoding, which the row text
        // reports.
        control.findViewById(R.id.control_engine).performClick();
        assertEquals("当前播放器：mpv（软解）", text(control, R.id.control_engine_text));
        ((ViewGroup) control.findViewById(R.id.control_scale)).getChildAt(1).performClick();
        // The second scale option sets scaleType 1 on the mpv player.
        assertEquals(1, ((MpvPlayer) player.getMediaPlayer()).scaleType);
        control.findViewById(R.id.control_close).performClick();
        assertFalse(control.isShow());

        BasePopupView mpv = open(R.id.vod_mpv, MpvPanelDialog.class);
        assertEquals("正在使用 mpv（软解）", text(mpv, R.id.mpv_state));
        mpv.findViewById(R.id.mpv_pin).performClick();
        assertTrue(player.pinnedMpv);
        mpv.findViewById(R.id.mpv_decoder_tip).performClick();
        assertEquals("硬解与软解", text(popup(MpvFeatureTipDialog.class), R.id.feature_tip_title));
        popup(MpvFeatureTipDialog.class).dismiss();
        mpv.dismiss();

        BasePopupView display = open(R.id.vod_display, ScreenDisplayDialog.class);
        // Turning on osd_time stores true under player_screen_display_time and shows the time on
        // the controller.
        display.findViewById(R.id.osd_time).performClick();
        display.findViewById(R.id.osd_mini).performClick();
        assertTrue(Hawk.get("player_screen_display_time", false));
        assertEquals(View.VISIBLE, activity.controller.osdTime.getVisibility());
        assertEquals(View.VISIBLE, activity.controller.miniProgress.getVisibility());
        display.findViewById(R.id.osd_speed).performClick();
        assertEquals(View.VISIBLE, activity.controller.osdSpeed.getVisibility());
        display.dismiss();

        BasePopupView subs = open(R.id.vod_subs, SubsTipDialog.class);
        subs.findViewById(R.id.subs_tip_confirm).performClick();
        assertFalse(subs.isShow());
    }

    @Test
    public void danmakuOfTheEpisodeFollowThePlayer() throws Exception {
        TvDanmakuView view = activity.controller.danmakuView;
        // The comments load before the first request is checked for episode=1.
        waitFor(() -> view.controller.items != null);
        assertTrue(danmaku.requests.get(0).contains("episode=1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(view.playing);
        // After 5 s of looper time the danmaku position must be within 1500 ms of the player's
        // position.
        assertEquals(player.getCurrentPosition(), view.getPosition(), 1500);
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.playing);
    }

    /**
     * A downward drag in 100 ms: down at y 100, move to 400, up at 900, all at x 100.
     */
    static void swipeDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void castsThePlayingEpisodeAndShowsTheOverlay() throws Exception {
        DlnaRenderer renderer = new DlnaRenderer("Living room TV", 600, true);
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
            Hawk.put("dlna_search_address", renderer.searchAddress());

            // Casting from the controller's cast button sends episode 1's URL to the renderer,
            // pauses the local player and attaches the overlay to the player's parent.
            CastListDialog dialog = open(R.id.vod_cast, CastListDialog.class);
            waitFor(() -> dialog.deviceAdapter.getItemCount() == 1);
            dialog.deviceAdapter.onItemClick.onItemClick(0, dialog.deviceAdapter.getCurrentList().get(0));
            waitFor(() -> activity.controller.castOverlay != null);
            assertEquals(server.url("media/m1-1.mp4"), renderer.uri);
            assertSame(player.getParent(), activity.controller.castOverlay.getParent());
            assertFalse(player.isPlaying());
        } finally {
            renderer.close();
            // This class has no cast teardown, so CastManager's static state is cleared here.
            CastManager.reset();
            CastManager.session = null;
        }
    }
}
