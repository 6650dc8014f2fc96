package androidx.base;

import android.util.Log;

/** The app's error log. */
public final class AppLog {
    public static void e(String tag, Throwable t) {
        // The message is the throwable's toString, or "null" for a null throwable.
        Log.e(tag, String.valueOf(t), t);
    }
}
