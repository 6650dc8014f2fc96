package androidx.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.tvbox.osc.base.App;
import com.orhanobut.hawk.Hawk;

import java.util.HashSet;
import java.util.Set;

/**
 * Local video settings in the "local_video" preferences file, plus the exit record kept in Hawk.
 */
public class LocalVideoPrefs {
    public static SharedPreferences prefs() {
        return App.instance.getSharedPreferences("local_video", Context.MODE_PRIVATE);
    }

    /** The keys of the video folders the user hid (a copy; save changes with saveHidden). */
    public static Set<String> getHidden() {
        // Copied because the set from getStringSet must not be modified in place.
        return new HashSet<>(prefs().getStringSet("hidden_folders", new HashSet<>()));
    }

    public static void saveHidden(Set<String> keys) {
        // Stored as a fresh copy, so later changes to keys do not touch the pending write.
        prefs().edit().putStringSet("hidden_folders", new HashSet<>(keys)).apply();
    }

    /** Runs just before the process is killed: records how and when the app last exited. */
    public static void recordExit(boolean byUser) {
        // Wall-clock ms, stored in Hawk, not in the local_video file.
        Hawk.put("app_last_exit_ms", System.currentTimeMillis());
        Hawk.put("app_last_exit_by_user", byUser);
    }
}
