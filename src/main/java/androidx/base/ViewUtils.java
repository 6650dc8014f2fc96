package androidx.base;

import android.content.res.Resources;
import android.view.View;

public final class ViewUtils {
    /** dp to px with the system density, for callers without a Context. */
    public static int dp2px(float dp) {
        // Resources.getSystem() gives the system density, not a Context's; 10 dp at density 2.75
        // is 27.5, rounded to 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Resets a view's transform (scale 1, no translation); null is allowed. */
    public static void resetTransform(View view) {
        if (view == null) {
            return;
        }
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}
