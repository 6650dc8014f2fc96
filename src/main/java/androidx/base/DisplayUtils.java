package androidx.base;

import android.content.res.Resources;

/** Screen size in px, without a Context. */
public class DisplayUtils {

    public static int getScreenHeight() {
        // Uses the system Resources, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
