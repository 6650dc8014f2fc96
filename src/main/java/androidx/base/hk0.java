package androidx.base;

import android.content.res.Configuration;

import com.github.tvbox.osc.base.App;

public class hk0 {
    /** The screen is portrait. */
    public static boolean H() {
        return App.instance.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
