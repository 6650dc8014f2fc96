package androidx.base;

import com.google.gson.Gson;

/** The app's shared Gson instance. */
public final class ee0 {
    public static Gson a = new Gson();

    private ee0() {
    }
}
