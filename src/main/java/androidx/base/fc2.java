package androidx.base;

import android.content.SharedPreferences;

import com.github.tvbox.osc.base.App;

import java.util.HashSet;
import java.util.Set;

public class fc2 {
    public static SharedPreferences prefs() {
        return App.instance.getSharedPreferences("local_video", 0);
    }

    /** The keys of the video folders the user hid (a copy; save changes with saveHidden). */
    public static Set<String> l() {
        return new HashSet<>(prefs().getStringSet("hidden_folders", new HashSet<>()));
    }

    public static void saveHidden(Set<String> keys) {
        prefs().edit().putStringSet("hidden_folders", new HashSet<>(keys)).apply();
    }
}
