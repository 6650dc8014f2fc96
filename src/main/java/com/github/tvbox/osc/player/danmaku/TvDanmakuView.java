/*
 * Overlays timed text items on video playback by keeping its own playback clock and drawing the
 * renderer's layers and item groups. The clock is a sync point (basePosition, baseUptime) that is
 * extrapolated by elapsed uptime times speedFactor, and player position reports correct it by
 * drift size. Choreographer frame callbacks are scheduled only while the view is attached,
 * visible, playing and has data. reset stops frames and releases the renderer's caches, executor
 * and handler work.
 */
package com.github.tvbox.osc.player.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import androidx.base.ActiveDanmaku;
import androidx.base.DanmakuController;
import androidx.base.DanmakuFrameCallback;
import androidx.base.DanmakuItem;
import androidx.base.DanmakuRenderer;
import androidx.base.ItemGroup;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class TvDanmakuView extends View {
    public final DanmakuController controller;
    public final DanmakuRenderer renderer;
    /**
     * Added to the player position before each controller.seek, shifting the text stream against
     * playback.
     */
    public long timeOffset = 0;
    /**
     * Together with baseUptime this is the sync point that getPosition extrapolates from; both are
     * rebased together every time.
     */
    public long basePosition = 0;
    public long baseUptime = 0;
    public boolean playing = false;
    public boolean visible = true;
    public float speedFactor = 1.0f;
    /**
     * False until the first setPosition after setData or reset; onDraw draws nothing and
     * setPlaying or setSpeedFactor skip rebasing while it is false.
     */
    public boolean positionValid = false;
    /**
     * Guards against posting the frame callback more than once.
     */
    public boolean frameScheduled = false;
    public boolean attached = false;
    /**
     * resumeDrawing does nothing unless this is true; every path in this class clears it.
     */
    public boolean redrawPending = false;
    public long lastFrameTime = 0;

    public final DanmakuFrameCallback frameCallback = new DanmakuFrameCallback(this);

    // Extrapolates the playback position from the last sync point while playing.
    public final long getPosition() {
        long pos = basePosition;
        if (playing) {
            // Example: basePosition 10000, 500 ms since baseUptime, speedFactor 1.5 gives 10750.
            pos += (long) ((SystemClock.uptimeMillis() - baseUptime) * speedFactor);
        }
        return pos;
    }

    /**
     * Removing the callback means no further frame runs until updateDrawState or resumeDrawing
     * posts it again.
     */
    public final void stopDrawing() {
        frameScheduled = false;
        redrawPending = false;
        lastFrameTime = 0;
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    /**
     * Posts one frame callback when all four conditions hold and none is pending, and cancels when
     * any fails; lastFrameTime 0 lets the next frame start without a previous timestamp.
     */
    public final void updateDrawState() {
        boolean canDraw = attached && visible && playing && controller.items != null;
        if (canDraw && !frameScheduled) {
            frameScheduled = true;
            redrawPending = false;
            lastFrameTime = 0;
            Choreographer.getInstance().postFrameCallback(frameCallback);
        } else if (!canDraw && frameScheduled) {
            stopDrawing();
        }
    }

    /**
     * Unlike updateDrawState this can only start frames, never stop them.
     */
    public final void resumeDrawing() {
        if (!redrawPending) {
            return;
        }
        if (!attached || !visible || !playing || controller.items == null) {
            return;
        }
        redrawPending = false;
        if (!frameScheduled) {
            frameScheduled = true;
            redrawPending = false;
            lastFrameTime = 0;
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    }

    public TvDanmakuView(Context context) {
        super(context);
        this.renderer = new DanmakuRenderer(context);
        this.controller = new DanmakuController(renderer);
        setClickable(false);
        setFocusable(false);
        // A plain View skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    public TvDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.renderer = new DanmakuRenderer(context);
        this.controller = new DanmakuController(renderer);
        setClickable(false);
        setFocusable(false);
        setWillNotDraw(false);
    }

    public TvDanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.renderer = new DanmakuRenderer(context);
        this.controller = new DanmakuController(renderer);
        setClickable(false);
        setFocusable(false);
        setWillNotDraw(false);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateDrawState();
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        // Removes the frame callback so it cannot fire after the view leaves the window.
        stopDrawing();
        super.onDetachedFromWindow();
    }


    @Override
    public final void onDraw(Canvas canvas) {
        if (!visible || !positionValid) {
            return;
        }
        DanmakuRenderer r = renderer;
        if (r.released) {
            return;
        }
        // Alpha is scaled from a 0..1 fraction, for example 0.5 becomes 127.
        int alpha = (int) (r.alpha * 255);
        r.paint.setAlpha(alpha);
        // Layers are drawn first so the top and bottom groups paint over them.
        r.primaryLayer.draw(canvas);
        r.secondaryLayer.draw(canvas);
        ItemGroup topGroup = r.topGroup;
        for (ActiveDanmaku item : topGroup.items) {
            topGroup.owner.drawItem(canvas, item);
        }
        ItemGroup bottomGroup = r.bottomGroup;
        for (ActiveDanmaku item : bottomGroup.items) {
            bottomGroup.owner.drawItem(canvas, item);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DanmakuRenderer r = renderer;
        // Lanes are laid out again and active items dropped only on a real size change, because
        // their placement used the old size.
        if (w != r.viewWidth || h != r.viewHeight) {
            r.viewWidth = Math.max(0, w);
            r.viewHeight = Math.max(0, h);
            r.updateMetrics();
            r.layoutLanes();
            r.clearActive();
        }
        invalidate();
    }

    public void setData(List<DanmakuItem> data) {
        if (data != null && !data.isEmpty()) {
            // An empty list is stored as null, which keeps updateDrawState from scheduling frames.
            controller.items = data.toArray(new DanmakuItem[0]);
        } else {
            controller.items = null;
        }
        controller.nextIndex = 0;
        controller.scanIndex = 0;
        controller.finished = false;
        controller.lastEmitTime = 0;
        controller.tracker.reset();
        // Drawing waits for a fresh setPosition, which seeks the new data.
        positionValid = false;
        lastFrameTime = 0;
        invalidate();
        updateDrawState();
    }

    public void setPlaying(boolean isPlaying) {
        if (playing == isPlaying) {
            return;
        }
        // Rebases the clock at the extrapolated position so time spent paused is not counted:
        // pausing 1000 ms after a sync at 5000 stores 6000, which getPosition then returns
        // unchanged.
        if (positionValid) {
            basePosition = getPosition();
            baseUptime = SystemClock.uptimeMillis();
        }
        playing = isPlaying;
        lastFrameTime = 0;
        redrawPending = false;
        updateDrawState();
        if (!isPlaying) {
            // Redraws once so the frozen frame is shown while paused.
            invalidate();
        }
    }

    public void setPosition(long position) {
        // The first position after new data always seeks.
        if (!positionValid) {
            basePosition = position;
            baseUptime = SystemClock.uptimeMillis();
            positionValid = true;
            controller.seek(position + timeOffset);
            resumeDrawing();
            if (!playing) {
                invalidate();
            }
            return;
        }
        long currentPos = getPosition();
        long diff = Math.abs(position - currentPos);
        // A large jump means the player seeked: re-seek the danmaku stream.
        if (diff > 2000) {
            basePosition = position;
            baseUptime = SystemClock.uptimeMillis();
            controller.seek(position + timeOffset);
            lastFrameTime = 0;
            resumeDrawing();
            if (!playing) {
                invalidate();
            }
            return;
        }
        // Tiny drift is ignored; moderate drift only resyncs the clock.
        if (diff <= 80) {
            resumeDrawing();
            return;
        }
        // Drift between 81 and 2000 ms, such as reported 10000 against extrapolated 10300, only
        // moves the clock without seeking.
        basePosition = position;
        baseUptime = SystemClock.uptimeMillis();
        resumeDrawing();
    }

    public void setSpeedFactor(float factor) {
        if (positionValid) {
            basePosition = getPosition();
            baseUptime = SystemClock.uptimeMillis();
        }
        // Rebasing first keeps time already elapsed at the old rate; factors below 0.1, including
        // 0 or negatives, become 0.1.
        speedFactor = Math.max(0.1f, factor);
    }

    public final void reset() {
        stopDrawing();
        DanmakuController c = controller;
        c.items = null;
        c.nextIndex = 0;
        c.scanIndex = 0;
        c.finished = false;
        c.tracker.reset();
        DanmakuRenderer r = renderer;
        // With released set, onDraw returns before touching the renderer.
        r.released = true;
        r.clearActive();
        r.pool.clear();
        r.textCache.entries.clear();
        ExecutorService executor = r.executor;
        if (executor != null) {
            // shutdownNow interrupts running tasks; clearing the field stops a second shutdown.
            executor.shutdownNow();
            r.executor = null;
        }
        // A null token removes every pending callback and message on this handler.
        r.handler.removeCallbacksAndMessages(null);
        positionValid = false;
    }
}
