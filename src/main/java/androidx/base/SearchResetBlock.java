package androidx.base;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Stops an earlier round: the listeners registered when it was made stop receiving devices. */
public final class SearchResetBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // Taken now, before the new round adds its own listener.
    public final List<DeviceListener> stale = new ArrayList<>(DlnaCastHelper.listeners);

    /**
     * The continuation is not kept; the snapshot above is taken during construction.
     */
    public SearchResetBlock(Continuation<?> continuation) {
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Only listeners present at construction are removed; those added later keep receiving
        // devices.
        DlnaCastHelper.listeners.removeAll(stale);
        return Unit.INSTANCE;
    }
}
