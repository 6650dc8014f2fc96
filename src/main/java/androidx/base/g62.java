package androidx.base;

import android.content.Context;
import android.content.res.Configuration;

public final class g62 {
    private g62() {
    }

    /** True when the context shows the night (dark) theme. */
    public static boolean e(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
