/*
 * Drives the live-TV screen under Robolectric against a LiveServer that serves a channel list and
 * per-channel guide data from stubs/live. setUp probes every http URL in the channel list and
 * shapes ShadowMediaPlayer to match what the server returns. A URL the server does not answer with
 * 200 fails on setDataSource, and a catch-up URL, one containing "playseek=", lasts one minute. A
 * live stream has no duration, and a stream with an empty body never finishes preparing. Each test
 * opens the screen through start, then uses list clicks, controller gestures and main-looper time
 * to check play state, source index, retry count and layout.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.base.CastManager;

import com.github.tvbox.osc.bean.Epg;
import com.github.tvbox.osc.ui.activity.LiveActivity;
import com.github.tvbox.osc.ui.dialog.CastListDialog;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.DlnaRenderer;
import stubs.server.LiveServer;
import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTest {
    /**
     * Created for each test and closed in tearDown; requests records each path it is asked for.
     */
    LiveServer server;
    /**
     * Set by start, which every test calls first.
     */
    LiveActivity live;

    @Before
    public void setUp() throws Exception {
        server = new LiveServer(new File("stubs/live"));
        Hawk.put("live_url", server.url("/channels.txt"));
        // The {name} and {date} placeholders are filled per channel. The guide test expects the
        // URL-encoded channel name and Epg.todayDate().
        Hawk.put("live_epg_url", server.url("/epg?name={name}&date={date}"));
        // The player gets its media from the stand-in: a listed stream it does not serve fails,
        // the others play (a catch-up one lasts a minute, a live one has no duration).
        for (String line : get(server.url("/channels.txt")).split("\n")) {
            String url = line.substring(line.indexOf(',') + 1);
            if (url.startsWith("http") && code(url) != 200) {
                // Registering an exception for this data source makes the player's setDataSource
                // throw for it, so the stream fails before it can prepare.
                ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("404"));
            }
        }
        // as on a device, preparing a player whose data source failed throws
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The provider only receives a DataSource, so its private dataSource field is read by
        // reflection to recover the URL string.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String url = String.valueOf(get(field, ds));
            boolean catchUp = url.contains("playseek=");
            // The constructor takes duration and preparation delay in milliseconds. A catch-up
            // gets 60,000 ms, which shows as "01:00", and a live stream gets a placeholder that
            // the next line sets to 0.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(catchUp ? 60_000 : 86_400_000, 0);
            if (!catchUp) info.duration = 0;
            // a catch-up of a stream the stand-in does not serve breaks right after it starts
            if (code(url) != 200) info.scheduleErrorAtOffset(1, 1, 0);
            // a stream that sends nothing never gets prepared
            if (code(url) == 200 && !catchUp && get(url).isEmpty()) info.setPreparationDelay(-1);
            return info;
        });
    }

    /**
     * Turns the checked IllegalAccessException into an unchecked one so the media-info lambda can
     * call this.
     */
    static Object get(Field field, Object o) {
        try {
            return field.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes a real request each time. Any IOException gives 0, so an unreachable URL counts the
     * same as a non-200 one.
     */
    static int code(String url) {
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (IOException e) {
            return 0;
        }
    }

    static String get(String url) {
        try (java.io.InputStream in = new URL(url).openStream()) {
            java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "";
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about five seconds of real time, and idles the
     * main looper each round so posted work runs. A final idle and assert fail the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Starts the live screen as the main screen's Live item does, and waits for the first channel. */
    LiveActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // The screen is ready only when the first channel plays and its guide has loaded, so tests
        // can read epg straight away.
        waitFor(() -> live.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING && live.epg.getList().size() > 0);
        return live;
    }

    static void click(ListView list, int position) {
        // No row view is passed; the row id equals the position.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MotionEvent touch(int action, float x) {
        // Down time 0 at (x, 100); only x changes, which is enough for the controller's horizontal
        // flings.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0);
    }

    @Test
    public void channelsPlaySwitchSourceRetryAndFullscreen() throws Exception {
        start();
        // The stubbed channel list has three groups, and the first channel of the first group
        // starts playing.
        assertEquals(3, live.groups.size());
        assertEquals("CCTV-1", live.currentChannel.name);
        // CCTV-2's first source fails; a fling to the right plays its second.
        click(live.channelList, 1);
        waitFor(() -> live.videoView.getCurrentPlayState() == VideoView.STATE_ERROR);
        live.controller.onDown(touch(MotionEvent.ACTION_DOWN, 50));
        // A fling from x 50 to 300 with velocity 2000 counts as rightward and moves to the next
        // source.
        live.controller.onFling(touch(MotionEvent.ACTION_DOWN, 50), touch(MotionEvent.ACTION_UP, 300), 2000, 10);
        waitFor(() -> live.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        assertEquals(1, live.currentChannel.sourceIndex);
        // Playing live: no seek row, and a fling still switches the source.
        assertEquals(View.GONE, live.controller.seekContainer.getVisibility());
        live.controller.onDown(touch(MotionEvent.ACTION_DOWN, 300));
        live.controller.onFling(touch(MotionEvent.ACTION_DOWN, 300), touch(MotionEvent.ACTION_UP, 50), -2000, 10);
        // No wait is needed here: the index changes as soon as the leftward fling is handled,
        // before the new source plays.
        assertEquals(0, live.currentChannel.sourceIndex);
        // Picked again from the list it starts on its first source; a fling to the left steps back.
        click(live.channelList, 1);
        waitFor(() -> live.videoView.getCurrentPlayState() == VideoView.STATE_ERROR);
        // After a fresh pick the channel is on index 0, and a leftward fling from there lands on
        // index 1.
        live.controller.onFling(touch(MotionEvent.ACTION_DOWN, 300), touch(MotionEvent.ACTION_UP, 50), -2000, 10);
        waitFor(() -> live.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        assertEquals(1, live.currentChannel.sourceIndex);
        // The broken channel: two quick retries, then the error panel; its button tries again.
        click(live.groupList, 2);
        click(live.channelList, 0);
        // Three 3.6 s steps advance 10.8 s of main-looper time, long enough for two automatic
        // retries and then the error panel.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(2, live.retryCount);
        assertEquals(View.VISIBLE, live.controller.errorPanel.getVisibility());
        assertEquals("播放失败", live.controller.errorTitleView.getText().toString());
        // The panel's retry button resets retryCount to 0 and hides the panel.
        live.controller.findViewById(R.id.live_error_retry).performClick();
        assertEquals(0, live.retryCount);
        assertEquals(View.GONE, live.controller.errorPanel.getVisibility());
        // Double tap on a playing channel: full screen; back: normal again.
        click(live.groupList, 0);
        click(live.channelList, 0);
        waitFor(() -> live.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        live.controller.onDoubleTap(touch(MotionEvent.ACTION_UP, 50));
        assertTrue(live.videoView.isFullScreen());
        // layoutState.mode is 2 in full screen and 1 in the normal layout, where the lists are
        // visible.
        assertEquals(2, live.layoutState.mode);
        assertEquals(View.GONE, live.lists.getVisibility());
        // The first back only leaves full screen; the activity does not finish.
        live.onBackPressed();
        assertFalse(live.videoView.isFullScreen());
        assertEquals(1, live.layoutState.mode);
        assertEquals(View.VISIBLE, live.lists.getVisibility());
        assertFalse(live.isFinishing());
    }

    @Test
    public void pastProgrammePlaysCatchUpWithSeekBarThenReturnsToLive() throws Exception {
        start();
        // Row 0 of the day's guide is a past programme, so picking it switches to catch-up
        // playback.
        click(live.epgList, 0);
        assertTrue(live.isPlayback);
        waitFor(() -> live.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        // Two seconds of looper time let the controller read the 60,000 ms duration and enable
        // seeking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(live.controller.seekEnabled);
        assertTrue(live.controller.seekBar.isEnabled());
        assertEquals("01:00", live.controller.totalTimeView.getText().toString());
        // After the minute-long catch-up ends, the screen returns to live playback, which has no
        // duration and no seeking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> live.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        assertFalse(live.isPlayback);
        assertFalse(live.controller.seekEnabled);
    }

    @Test
    public void guideShowsTheDaysProgrammesOfThePlayingChannel() throws Exception {
        start();
        // seven entries, one of them twice
        assertEquals(6, live.epgList.getAdapter().getCount());
        // The row of the programme now on air is the checked row.
        assertEquals(live.epg.getCurrentIndex(), live.epgList.getCheckedItemPosition());
        String info = live.epgInfo.getText().toString();
        assertTrue(info, info.contains("当前：" + live.epg.getCurrent().format()) && info.contains("下一个："));
        click(live.groupList, 1);
        click(live.channelList, 0);
        // Switching to group 1's first channel reloads the guide under that channel's key, this
        // time with two entries.
        waitFor(() -> live.epg.getKey().equals("湖南卫视") && live.epg.getList().size() == 2);
        assertTrue(server.requests.toString(), server.requests.contains(
                "/epg?name=%E6%B9%96%E5%8D%97%E5%8D%AB%E8%A7%86&date=" + Epg.todayDate()));
    }

    @Test
    public void playerMenuOpensSettingsWhoseRowsChangeThePlayer() throws Exception {
        start();
        live.controller.onDoubleTap(touch(MotionEvent.ACTION_UP, 50));
        // show brings up the controller, and with it menuView, while in full screen.
        live.controller.show();
        assertEquals(View.VISIBLE, live.menuView.getVisibility());
        live.menuView.findViewById(R.id.setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View scale = live.getWindow().getDecorView().findViewById(R.id.live_setting_scale);
        scale.performClick();
        // One tap moves live_scale from 0 to 1, and the row's label shows the new ratio.
        assertEquals(1, (int) Hawk.get("live_scale", 0));
        assertEquals("画面比例：16:9", ((android.widget.TextView) scale).getText().toString());
        live.getWindow().getDecorView().findViewById(R.id.live_setting_source).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The channel has one source, so the source row only shows a toast.
        assertEquals("当前频道只有一个线路", ShadowToast.getTextOfLatestToast());
        live.menuView.findViewById(R.id.expand).performClick();
        assertFalse(live.videoView.isFullScreen());
    }

    @Test
    public void castButtonCastsTheChannelAndTheOverlayCoversThePlayer() throws Exception {
        // Starts a DLNA renderer the search can find; it must be closed in finally so later tests
        // do not see it.
        DlnaRenderer renderer = new DlnaRenderer("Living room TV", 600, true);
        try {
            start();
            ConnectivityManager cm = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // The active network is given Wi-Fi transport before the search starts.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
            // dlna_search_address points the device search at this renderer.
            Hawk.put("dlna_search_address", renderer.searchAddress());
            // the menu shows in full screen; the overlay must not end up under the full-screen player
            live.controller.onDoubleTap(touch(MotionEvent.ACTION_UP, 50));
            live.controller.show();
            live.menuView.findViewById(R.id.cast).performClick();
            ViewGroup decor = (ViewGroup) live.getWindow().getDecorView();
            // The cast dialog is added straight to the decor view, so it is the last child.
            CastListDialog dialog = (CastListDialog) decor.getChildAt(decor.getChildCount() - 1);
            waitFor(() -> dialog.deviceAdapter.getItemCount() == 1);
            dialog.deviceAdapter.onItemClick.onItemClick(0, dialog.deviceAdapter.getCurrentList().get(0));
            waitFor(() -> live.castOverlay != null);
            // The renderer received the current channel's URL.
            assertEquals(live.currentChannel.getUrl(), renderer.uri);
            // The overlay sits in live_player_box and the screen leaves full screen, so the
            // overlay is not hidden under the player.
            assertEquals(live.findViewById(R.id.live_player_box), live.castOverlay.getParent());
            assertFalse(live.videoView.isFullScreen());
            assertTrue(live.castOverlay.stopButton.isShown());
            // Local playback is paused while the channel plays on the renderer.
            assertEquals(VideoView.STATE_PAUSED, live.videoView.getCurrentPlayState());
        } finally {
            renderer.close();
            // CastManager holds static state; clearing it and its session keeps other tests from
            // starting with a device.
            CastManager.reset();
            CastManager.session = null;
        }
    }

    @Test
    public void loadingTimeoutRetriesNoneErrorsRetryAfter30sFailedCatchUpReturnsToLive() throws Exception {
        start();
        click(live.groupList, 2);
        click(live.channelList, 1);
        // A 4.1 s advance on group 2's second channel triggers one loading-timeout retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, live.retryCount);
        // With live_connect_timeout set to 0, the next channel gets no retry within 4 s.
        Hawk.put("live_connect_timeout", 0);
        click(live.channelList, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, live.retryCount);
        // Another 27 s, 31 s in all, brings the single retry that an error receives after about 30
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(27));
        assertEquals(1, live.retryCount);
        waitFor(() -> live.epg.getList().size() == 2);
        // Catch-up on this channel is not served, so playback fails, a toast appears, and the
        // screen goes back to live.
        click(live.epgList, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("回看播放失败，已返回直播", ShadowToast.getTextOfLatestToast());
        assertFalse(live.isPlayback);
    }
}
