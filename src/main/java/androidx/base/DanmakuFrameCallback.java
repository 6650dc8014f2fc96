package androidx.base;

import android.view.Choreographer;

import com.github.tvbox.osc.player.danmaku.TvDanmakuView;

/** One frame of the danmaku view: emit up to the clock, redraw, and ask for the next frame while it may draw. */
public final class DanmakuFrameCallback implements Choreographer.FrameCallback {
    private final TvDanmakuView view;

    public DanmakuFrameCallback(TvDanmakuView view) {
        this.view = view;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        TvDanmakuView v = view;
        // stopDrawing may have run after this callback was queued.
        if (!v.frameScheduled) {
            return;
        }
        // Recorded even on a frame that draws nothing new.
        v.lastFrameTime = frameTimeNanos;
        if (v.positionValid) {
            // Only a known playback position drives emission; timeOffset shifts the danmaku clock
            // against that position.
            v.controller.emit(v.getPosition() + v.timeOffset);
        }
        // Redraws even on the last frame, so the final state is on screen before frames stop.
        v.invalidate();
        if (v.attached && v.visible && v.playing && v.controller.items != null) {
            Choreographer.getInstance().postFrameCallback(this);
        } else {
            // resumeDrawing restarts frames once the conditions hold again.
            v.frameScheduled = false;
            v.redrawPending = true;
        }
    }
}
