/*
 * Coroutine body that calls the session's seek inside its coroutine, then posts the outcome
 * through ToastUtils.handler, so SeekCallback only ever receives a nullable error.
 */
package androidx.base;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Seeks the renderer and reports the outcome to the callback on the main thread. */
public final class SeekCommand implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final CastSession session;
    public final long seconds;
    public final SeekCallback callback;

    public SeekCommand(CastSession session, long seconds, SeekCallback callback, Continuation<?> continuation) {
        this.session = session;
        this.seconds = seconds;
        this.callback = callback;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        RuntimeException error = null;
        try {
            session.seek(seconds);
        } catch (RuntimeException e) {
            error = e;
        }
        // Copied to an effectively final local so the lambda can capture it; null means the seek
        // succeeded.
        RuntimeException result = error;
        ToastUtils.handler.post(() -> callback.onResult(result));
        return Unit.INSTANCE;
    }
}
