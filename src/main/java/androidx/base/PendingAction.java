package androidx.base;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Tag 4: a seek queued until a session exists; it seeks to where the overlay stands then. */
public final class PendingAction implements Runnable {
    public final SeekCallback callback;
    public final int tag;

    public PendingAction(SeekCallback callback, int tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void run() {
        // The position is read when this runs, not when it is queued; ms become whole seconds,
        // e.g. 90500 becomes 90.
        BuildersKt.launch(CastManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new SeekCommand(CastManager.session, callback.overlay.positionMs / 1000, callback, null));
    }
}
