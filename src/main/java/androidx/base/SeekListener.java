/*
 * The tag picks the bar. Tag 0 previews the target time while it is dragged and seeks on release;
 * any other tag sends the volume on release.
 */
package androidx.base;

import android.widget.SeekBar;

import com.github.tvbox.osc.ui.widget.CastingOverlayView;

/** Tag 0: the progress bar seeks the renderer when let go; tag 1: the volume bar (0..100) sets its volume. */
public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final CastingOverlayView overlay;
    public final int tag;

    public SeekListener(CastingOverlayView overlay, int tag) {
        this.overlay = overlay;
        this.tag = tag;
    }

    public long target(SeekBar bar) {
        // Maps progress to seconds: 300 of 1000 on a 3600 s video gives 1080; the long cast keeps
        // the product from overflowing an int.
        return (long) bar.getProgress() * overlay.durationSec / bar.getMax();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (tag == 0 && fromUser) {
            overlay.currentTimeView.setText(CastingOverlayView.formatTime(target(bar)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (tag == 0) {
            // While this is set, ProgressTicker stops advancing the position under the thumb.
            overlay.seeking = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (tag == 0) {
            overlay.seeking = false;
            overlay.seekTo(target(bar));
        } else {
            // The volume is sent once per drag, when the bar is let go.
            int volume = bar.getProgress();
            ClickListener.send(session -> session.setVolume(volume));
        }
    }
}
