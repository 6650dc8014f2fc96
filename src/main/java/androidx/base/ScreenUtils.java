/*
 * Reads the orientation from the application's current resources configuration.
 */
package androidx.base;

import android.content.res.Configuration;

import com.github.tvbox.osc.base.App;

public class ScreenUtils {
    /** The screen is portrait. */
    public static boolean isPortrait() {
        // Any value but landscape, even an undefined one, counts as portrait.
        return App.instance.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
