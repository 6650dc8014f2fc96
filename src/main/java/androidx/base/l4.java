package androidx.base;

import android.util.Log;

public final class l4 {
    /** Logs a programming error; the caller gives up right after. */
    public static void j(String msg) {
        Log.e("App", msg);
    }
}
