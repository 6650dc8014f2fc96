package androidx.base;

/**
 * Walks the time-sorted items along the stream clock: each item is handed to the renderer when the
 * clock passes its time, and its text is prepared a little before that.
 */
public final class DanmakuController {
    // How far ahead of the clock texts are sent to be drawn into bitmaps.
    private static final long PREPARE_AHEAD_MS = 3000;

    public final DanmakuRenderer renderer;
    public final LaneTracker tracker;
    /** Sorted by time; null when there is no data. */
    public DanmakuItem[] items;
    /** First item not emitted yet. */
    public int nextIndex;
    /** First item whose text was not sent to be prepared yet. */
    public int scanIndex;
    /** Every item was emitted. */
    public boolean finished;
    /** Stream time of the last emit. */
    public long lastEmitTime;

    public DanmakuController(DanmakuRenderer renderer) {
        this.renderer = renderer;
        this.tracker = new LaneTracker(renderer);
    }

    /** Drops what is on screen and puts back the items that are on screen at that time, where they belong. */
    public void seek(long position) {
        // Screen and lanes are emptied first, so the restored items get lanes afresh.
        renderer.clearActive();
        tracker.reset();
        // Seeking to t restarts from items at t - SCROLL_MS. Those still crossing the screen are
        // placed by emit, and older ones are skipped by the lifetime check.
        nextIndex = items == null ? 0 : firstAtOrAfter(position - DanmakuRenderer.SCROLL_MS);
        // Texts are prepared again from the new start.
        scanIndex = nextIndex;
        finished = false;
        emit(position);
    }

    /** Moves the renderer's clock to that stream time and emits every item it has passed. */
    public void emit(long position) {
        DanmakuRenderer r = renderer;
        // The clock is set before the check for data or release, so it follows playback even
        // without items.
        r.now = position;
        lastEmitTime = position;
        DanmakuItem[] all = items;
        if (all == null || r.released) {
            return;
        }
        // Expired items leave first, freeing their lanes for the items placed below.
        r.removeExpired(position);
        // Prepares up to PREPARE_AHEAD_MS ahead: at 10000, items through 13000. Over the sorted
        // array scanIndex never falls behind nextIndex.
        while (scanIndex < all.length && all[scanIndex].time <= position + PREPARE_AHEAD_MS) {
            r.prepare(all[scanIndex++]);
        }
        while (nextIndex < all.length && all[nextIndex].time <= position) {
            DanmakuItem item = all[nextIndex++];
            // After a seek or a late frame some passed items have already had their time.
            if (position - item.time < DanmakuRenderer.lifetime(item)) {
                r.place(item, tracker);
            }
        }
        // Stays false while items remain; seek clears it.
        finished = nextIndex >= all.length;
    }

    /**
     * Lower bound: the first index whose time is not below time, or length when there is none.
     * With times 0, 5, 5, 9 and time 5 it gives 1.
     */
    private int firstAtOrAfter(long time) {
        int lo = 0;
        int hi = items.length;
        while (lo < hi) {
            // The unsigned shift keeps the midpoint right even if lo + hi overflows.
            int mid = (lo + hi) >>> 1;
            if (items[mid].time < time) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }
}
