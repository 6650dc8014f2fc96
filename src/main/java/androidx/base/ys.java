package androidx.base;

import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

/** Backup settings. */
public final class ys {
    /** Automatic backup on exit is switched on. */
    public static boolean s() {
        return Hawk.get("backup_auto_on_exit", false);
    }

    /** A backup server is configured. */
    public static boolean t() {
        return !TextUtils.isEmpty(Hawk.get("backup_server_url", ""));
    }
}
