package androidx.base;

import java.util.concurrent.atomic.AtomicBoolean;

/** Set once the start-up idle task (i20) is registered in this process. */
public final class j20 {
    public static final AtomicBoolean a = new AtomicBoolean();
}
