package androidx.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The backup runner: one backup at a time on b; e the running one, f its task. */
public final class t9 {
    public static final ExecutorService b = Executors.newSingleThreadExecutor();
    public static volatile Future e;
    public static volatile ca2 f;
}
