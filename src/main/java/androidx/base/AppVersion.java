/*
 * Asks the package manager for this package's info and returns its versionName; any exception
 * yields an empty string.
 */
package androidx.base;

import com.github.tvbox.osc.base.App;

/** The installed app's version name. */
public final class AppVersion {
    public static String getVersionName() {
        try {
            return App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
