package androidx.base;

import java.util.concurrent.atomic.AtomicBoolean;

/** Set once the start-up idle task (StartupIdleTask) is registered in this process. */
public final class StartupState {
    /**
     * Starts false. AtomicBoolean lets any thread read and set it without a lock.
     */
    public static final AtomicBoolean idleTaskAdded = new AtomicBoolean();
}
