package androidx.base;

import com.google.gson.Gson;

/** The app's shared Gson instance. */
public final class GsonHolder {
    /**
     * Not final, so it can be replaced; a Gson instance is thread-safe, so one is shared.
     */
    public static Gson gson = new Gson();

    private GsonHolder() {
    }
}
