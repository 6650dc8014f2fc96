package androidx.base;

import java.util.Arrays;

/**
 * Which lane is free on the stream clock, so a new danmaku does not run over the one before it.
 * A scrolling lane takes a new item once its last item has fully entered (plus a gap) and the new
 * one, faster when longer, cannot catch it before it leaves; a top or bottom row is free once its
 * item's time is up.
 */
public final class LaneTracker {
    private final DanmakuRenderer renderer;
    /**
     * -1 matches no lane count, so the first use builds the arrays.
     */
    private int lanes = -1;
    private int viewWidth = -1;
    private long[] lastTime;
    private float[] lastWidth;
    private long[] topEnd;
    private long[] bottomEnd;

    public LaneTracker(DanmakuRenderer renderer) {
        this.renderer = renderer;
    }

    /** Forgets every lane; they are set up again, empty, on the next use. */
    public void reset() {
        lanes = -1;
    }

    // A new lane layout or width makes the old bookings meaningless.
    private void ensure() {
        if (lanes == renderer.laneCount && viewWidth == renderer.viewWidth) {
            return;
        }
        lanes = renderer.laneCount;
        viewWidth = renderer.viewWidth;
        // The primary lanes, then the secondary ones that sit between them (one fewer).
        int scroll = lanes > 0 ? 2 * lanes - 1 : 0;
        lastTime = new long[scroll];
        lastWidth = new float[scroll];
        // Width -1 marks a lane never used, which always fits.
        Arrays.fill(lastWidth, -1);
        topEnd = new long[lanes];
        bottomEnd = new long[lanes];
        // Long.MIN_VALUE makes every row free until first booked.
        Arrays.fill(topEnd, Long.MIN_VALUE);
        Arrays.fill(bottomEnd, Long.MIN_VALUE);
    }

    /** Lane for a scrolling item of that width: below laneCount a primary one, above it a secondary one; -1 if none. */
    public int scrollLane(DanmakuItem item, float width) {
        ensure();
        float vw = viewWidth;
        long d = DanmakuRenderer.SCROLL_MS;
        float gap = renderer.textSize;
        for (int i = 0; i < lastTime.length; i++) {
            if (lastWidth[i] >= 0) {
                // An item older than the lane's last has a negative dt and never fits that lane.
                long dt = item.time - lastTime[i];
                // Free once the last item has moved its width plus gap. Example: view 1000, width
                // 200, gap 40, d 8000 need dt of at least 1600 ms.
                if ((vw + lastWidth[i]) * dt < (lastWidth[i] + gap) * d) {
                    continue;
                }
                // The new item must not cover the view width before the last item's remaining d -
                // dt ms are over.
                if ((vw + width) * (d - dt) > vw * d) {
                    continue;
                }
            }
            // The first fitting lane wins, so lower lanes fill first.
            lastTime[i] = item.time;
            lastWidth[i] = width;
            return i;
        }
        return -1;
    }

    /** Row, counted from the top or from the bottom edge, for a fixed item; -1 if all are taken. */
    public int fixedRow(DanmakuItem item, boolean top) {
        ensure();
        long[] ends = top ? topEnd : bottomEnd;
        for (int i = 0; i < ends.length; i++) {
            // A row is free once its end is at or before the item's time; it is then booked for
            // FIXED_MS.
            if (ends[i] <= item.time) {
                ends[i] = item.time + DanmakuRenderer.FIXED_MS;
                return i;
            }
        }
        return -1;
    }
}
