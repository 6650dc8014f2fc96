/*
 * Coroutine body whose own scope is passed to DlnaCastHelper.search, so the search runs inside the
 * launching coroutine.
 */
package androidx.base;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** One search round: SSDP for timeoutMs, each renderer found handed to the listener. */
public final class SearchBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final long timeoutMs;
    public final DeviceListener listener;

    public SearchBlock(long timeoutMs, DeviceListener listener, Continuation<?> continuation) {
        this.timeoutMs = timeoutMs;
        this.listener = listener;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // A failing search is logged and passed to onSearchFailed instead of escaping the
        // coroutine; the block returns Unit either way.
        try {
            DlnaCastHelper.search(scope, timeoutMs, listener);
        } catch (Exception e) {
            AppLog.e(DlnaCastHelper.TAG, e);
            listener.onSearchFailed(e);
        }
        return Unit.INSTANCE;
    }
}
