package androidx.base;

import android.util.Log;

/** The app's error log. */
public final class hc0 {
    public static void i(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
