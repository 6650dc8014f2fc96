/*
 * Only tag 1 acts. Dragging sets seekSuppressed on the LiveNewController host, moving the thumb
 * shows the time it points at, and letting go seeks the live video view and clears the flag. The
 * host must be a LiveNewController whose seekableChecker is a LiveActivityBridge.
 */
package androidx.base;

import android.widget.SeekBar;

import com.github.tvbox.osc.player.controller.LiveNewController;

import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/** Seek bars; tag 1 is the live catch-up bar (max 1000), seeking the live activity's video view. */
public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final Object host;
    private final int tag;

    public ProgressSeekListener(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    private long target(SeekBar bar, int progress) {
        VideoView videoView = ((LiveActivityBridge) ((LiveNewController) host).seekableChecker).activity.videoView;
        // Multiplying before dividing keeps precision: progress 250 of 1000 on a 600000 ms stream
        // gives 150000 ms.
        return progress * videoView.getDuration() / bar.getMax();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (tag == 1) ((LiveNewController) host).seekSuppressed = true;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        LiveNewController c = (LiveNewController) host;
        if (tag == 1 && fromUser && c.currTimeView != null && c.seekableChecker != null) {
            c.currTimeView.setText(PlayerUtils.stringForTime((int) target(bar, progress)));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        LiveNewController c = (LiveNewController) host;
        if (tag == 1) {
            if (c.seekableChecker != null) {
                ((LiveActivityBridge) c.seekableChecker).activity.videoView.seekTo(target(bar, bar.getProgress()));
            }
            // The flag is cleared even when there is no checker, so it never stays set after a
            // drag.
            c.seekSuppressed = false;
        }
    }
}
