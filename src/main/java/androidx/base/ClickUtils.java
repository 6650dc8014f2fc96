package androidx.base;

import android.os.SystemClock;
import android.view.View;

import java.util.WeakHashMap;

public final class ClickUtils {
    /**
     * Weak keys, so a view that is gone drops out of the map.
     */
    private static final WeakHashMap<View, Long> lastClicks = new WeakHashMap<>();

    /** True when this view's previous click was less than ms ago; records this click either way. */
    public static boolean isFastClick(View v, long ms) {
        // Uptime, so a change to the wall clock does not affect the interval.
        long now = SystemClock.uptimeMillis();
        Long last = lastClicks.put(v, now);
        return last != null && now - last < ms;
    }
}
