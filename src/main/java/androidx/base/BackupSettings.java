package androidx.base;

import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

/** Backup settings. */
public final class BackupSettings {
    /** Automatic backup on exit is switched on. */
    public static boolean autoOnExit() {
        // Off unless the setting was stored as true.
        return Hawk.get("backup_auto_on_exit", false);
    }

    /** A backup server is configured. */
    public static boolean hasServer() {
        // An empty or unset address counts as no server.
        return !TextUtils.isEmpty(Hawk.get("backup_server_url", ""));
    }
}
