package androidx.base;

import com.orhanobut.hawk.Hawk;

/** App state kept across runs. */
public final class fc2 {
    /** Runs just before the process is killed: records how and when the app last exited. */
    public static void g(boolean byUser) {
        Hawk.put("app_last_exit_ms", System.currentTimeMillis());
        Hawk.put("app_last_exit_by_user", byUser);
    }
}
