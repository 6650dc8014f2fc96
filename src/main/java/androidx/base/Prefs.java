/*
 * Wraps one private SharedPreferences file; of(name) opens it through App.instance, which must
 * already be set.
 */
package androidx.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.tvbox.osc.base.App;

/** A named SharedPreferences file. */
public class Prefs {
    public final SharedPreferences prefs;

    public Prefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Prefs of(String name) {
        return new Prefs(App.instance.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
