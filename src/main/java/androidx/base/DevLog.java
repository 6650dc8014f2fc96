package androidx.base;

import android.util.Log;

public final class DevLog {
    /** Logs a programming error; the caller gives up right after. */
    public static void error(String msg) {
        // Every message goes to Log.e under the fixed tag "App".
        Log.e("App", msg);
    }
}
