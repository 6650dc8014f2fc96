package androidx.base;

import android.content.SharedPreferences;

import com.github.tvbox.osc.base.App;

/** A named SharedPreferences file. */
public class tj1 {
    public final SharedPreferences a;

    public tj1(SharedPreferences prefs) {
        this.a = prefs;
    }

    public static tj1 a(String name) {
        return new tj1(App.instance.getSharedPreferences(name, 0));
    }
}
