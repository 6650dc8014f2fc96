package androidx.base;

import java.util.concurrent.atomic.AtomicBoolean;

/** Blocking flows during which no update prompt is shown: the app-disabled notice, and one reserved. */
public final class BlockingFlows {
    /**
     * True while the app-disabled notice is up.
     */
    public static final AtomicBoolean appDisabled = new AtomicBoolean();
    public static final AtomicBoolean reserved = new AtomicBoolean();
}
