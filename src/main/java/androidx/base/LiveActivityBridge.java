package androidx.base;

import com.github.tvbox.osc.ui.activity.LiveActivity;

/** The one listener that the live controller and the player menu hold: it leads to LiveActivity. */
public class LiveActivityBridge implements FullscreenChangeListener, SeekableChecker, LiveControlListener, OnMenuClickListener {
    public LiveActivity activity;

    public LiveActivityBridge(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCast() {
        // Both calls only forward to the activity; the bridge keeps no state of its own.
        activity.showCastDialog();
    }

    @Override
    public void onExpand() {
        activity.toggleFullscreen();
    }
}
