/*
 * Robolectric tests of DLNA casting against a local DlnaRenderer: discovery in CastListDialog,
 * starting a cast, controlling it through CastingOverlayView, and the empty and failure states.
 * setUp starts the renderer, builds an activity, marks the active network as Wi-Fi and writes the
 * renderer's address to dlna_search_address. tearDown closes the renderer and clears CastManager's
 * static state so no session carries into the next test. Discovery and renderer replies arrive off
 * the main thread, so waitUntil alternates draining the main looper with real sleeps.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.base.CastCallback;
import androidx.base.CastManager;
import androidx.base.OverlayListener;

import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.bean.CastDevice;
import com.github.tvbox.osc.bean.CastVideo;
import com.github.tvbox.osc.ui.activity.OfficialChannelActivity;
import com.github.tvbox.osc.ui.dialog.CastListDialog;
import com.github.tvbox.osc.ui.widget.CastingOverlayView;
import com.lxj.xpopup.XPopup;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.DlnaRenderer;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * The 30_000 ms value is what the first test expects to reach the renderer as its Seek:30
     * action.
     */
    final CastVideo video = new CastVideo("Movie", "http://127.0.0.1:9/movie.mp4", "EP1", false, 30_000, 600_000);
    /**
     * Callbacks append strings here, so assertions compare them in order through the list's
     * toString.
     */
    final List<String> events = new ArrayList<>();
    DlnaRenderer renderer;
    BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // The name given here is what the started event must carry.
        renderer = new DlnaRenderer("Living room TV", 600, true);
        activity = Robolectric.buildActivity(OfficialChannelActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The network shadow reports the active network as Wi-Fi to any code that checks the
        // transport during a search.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        Hawk.put("dlna_search_address", renderer.searchAddress());
    }

    @After
    public void tearDown() {
        renderer.close();
        // CastManager keeps static state, so it is reset and its session nulled after every test.
        CastManager.reset();
        CastManager.session = null;
    }

    /**
     * Up to 200 rounds of about 50 ms each, so roughly ten seconds of wall time. The final idle
     * and assert make a timeout fail as an assertion.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    CastListDialog openDialog() {
        CastListDialog dialog = new CastListDialog(activity, video, new CastCallback() {
            @Override
            public void onCastStarted(CastDevice device, CastVideo v) {
                events.add("started:" + device.getName());
            }

            @Override
            public void onCastStopped() {
                events.add("stopped");
            }
        });
        // The dialog is constructed directly, so it is given the default popup settings of a fresh
        // XPopup.Builder before show().
        dialog.popupInfo = new XPopup.Builder(activity).popupInfo;
        dialog.show();
        return dialog;
    }

    @Test
    public void findsTheRendererAndCastsTheVideo() throws Exception {
        CastListDialog dialog = openDialog();
        // lockHeld must already be set as the dialog shows, before any device is found.
        assertTrue(dialog.lockHeld);
        waitUntil(() -> dialog.deviceAdapter.getItemCount() == 1);
        assertEquals(View.VISIBLE, dialog.deviceList.getVisibility());

        // Without a measure and layout the RecyclerView has no holders, and
        // findViewHolderForAdapterPosition would return null.
        dialog.deviceList.measure(0, 0);
        dialog.deviceList.layout(0, 0, 600, 600);
        dialog.deviceList.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> !events.isEmpty());

        assertEquals("[started:Living room TV]", events.toString());
        // A successful cast closes the dialog.
        assertFalse(dialog.isShow());
        assertEquals(video.getUri(), renderer.uri);
        assertTrue(renderer.metadata.contains("<dc:title>Movie</dc:title>"));
        assertEquals("PLAYING", renderer.state);
        assertTrue(renderer.actions.contains("Seek:30"));
    }

    @Test
    public void overlayShowsTheRendererAndControlsIt() throws Exception {
        CastListDialog dialog = openDialog();
        waitUntil(() -> dialog.deviceAdapter.getItemCount() == 1);
        CastDevice device = dialog.deviceAdapter.getCurrentList().get(0);
        // Calls the adapter's click callback directly, which needs no layout pass.
        dialog.deviceAdapter.onItemClick.onItemClick(0, device);
        waitUntil(() -> CastManager.session != null);

        // Puts the player inside a real parent as the activity's content, so the overlay has a
        // place to attach beside it.
        FrameLayout host = new FrameLayout(activity);
        View player = new View(activity);
        host.addView(player);
        activity.setContentView(host);
        List<Boolean> closed = new ArrayList<>();
        CastingOverlayView overlay = CastingOverlayView.show(player, device, video, false, new OverlayListener() {
            @Override public void onClose(boolean userAction) { closed.add(userAction); }
            @Override public void onPreviousEpisode() { }
            @Override public void onNextEpisode() { }
            @Override public void onFullscreen() { }
        });
        assertEquals(View.VISIBLE, overlay.volumeButton.getVisibility());
        overlay.lastUpdateTime = 0;
        waitUntil(() -> overlay.volumeBar.getProgress() == 30 && overlay.durationSec == 600);

        overlay.playPauseButton.performClick();
        waitUntil(() -> "PAUSED_PLAYBACK".equals(renderer.state));
        // The forward button moves positionMs by 10 s at once, before the renderer replies: a
        // start at 12 s reads 22 and later expects the action "Seek:22".
        long before = overlay.positionMs / 1000;
        overlay.forwardButton.performClick();
        assertEquals(before + 10, overlay.positionMs / 1000);
        waitUntil(() -> renderer.actions.contains("Seek:" + (before + 10)));
        overlay.volumeBar.setProgress(70);
        // setProgress alone sends nothing; calling onStopTrackingTouch as the end of a drag makes
        // the overlay send volume 70.
        shadowOf(overlay.volumeBar).getOnSeekBarChangeListener().onStopTrackingTouch(overlay.volumeBar);
        waitUntil(() -> renderer.volume == 70);

        overlay.stopButton.performClick();
        waitUntil(() -> "STOPPED".equals(renderer.state));
        // Stop closes the overlay once with userAction true and detaches it from its parent.
        assertEquals("[true]", closed.toString());
        assertEquals(null, overlay.getParent());
    }

    @Test
    public void noRendererShowsEmptyAndAFailedCastShowsItsError() throws Exception {
        // This address has no renderer behind it, so the search finds nothing.
        Hawk.put("dlna_search_address", "127.0.0.1:9");
        CastListDialog empty = openDialog();
        // Moves the looper clock 8 seconds ahead without real waiting; by then the empty view must
        // show and refresh must be enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertTrue(empty.refreshButton.isEnabled());
        empty.dismiss();

        Hawk.put("dlna_search_address", renderer.searchAddress());
        CastListDialog dialog = openDialog();
        waitUntil(() -> dialog.deviceAdapter.getItemCount() == 1);
        // The renderer is closed after discovery, so the cast request fails. The dialog must stay
        // open and show an error text that starts with the failure message.
        renderer.close();
        dialog.deviceAdapter.onItemClick.onItemClick(0, dialog.deviceAdapter.getCurrentList().get(0));
        waitUntil(() -> dialog.errorView.getVisibility() == View.VISIBLE);
        assertTrue(dialog.errorDetailView.getText().toString().startsWith("投屏失败"));
        assertTrue(dialog.isShow());
    }
}
