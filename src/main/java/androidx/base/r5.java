package androidx.base;

import java.util.concurrent.atomic.AtomicBoolean;

/** Blocking flows during which no update prompt is shown: c the app-disabled notice, d reserved. */
public final class r5 {
    public static final AtomicBoolean c = new AtomicBoolean();
    public static final AtomicBoolean d = new AtomicBoolean();
}
