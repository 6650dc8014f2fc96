package androidx.base;

import com.github.tvbox.osc.ui.widget.CastingOverlayView;

/** Tag 5: moves the overlay's position on by a second between polls while the TV plays. */
public final class ProgressTicker implements Runnable {
    public final CastingOverlayView overlay;
    public final int tag;

    public ProgressTicker(CastingOverlayView overlay, int tag) {
        this.overlay = overlay;
        this.tag = tag;
    }

    @Override
    public void run() {
        // A released overlay ends the loop by not reposting.
        if (overlay.released) {
            return;
        }
        if (!overlay.paused && !overlay.seeking && overlay.seekable) {
            // Capped at the duration: 59500 ms of a 60 s video stops at 60000.
            overlay.positionMs = Math.min(overlay.positionMs + 1000, overlay.durationSec * 1000);
            overlay.refreshTimes();
        }
        // Reposts every second even while paused or seeking; only release stops it.
        overlay.handler.postDelayed(this, 1000);
    }
}
