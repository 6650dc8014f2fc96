/*
 * A coroutine body that loops while its scope is active and CastManager holds both an overlay and
 * a session. Each pass fetches the session's status and posts it to the main thread for that
 * overlay. The loop ends on its own once either one is cleared, as CastManager.reset and the
 * overlay's stop button do.
 */
package androidx.base;

import com.github.tvbox.osc.ui.widget.CastingOverlayView;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** Polls the renderer about once a second while an overlay shows the cast. */
public final class CastStateUpdater implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public CastStateUpdater(Continuation<?> continuation) {
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        while (CoroutineScopeKt.isActive(scope) && CastManager.overlay != null && CastManager.session != null) {
            try {
                CastStatus status = CastManager.session.status();
                CastingOverlayView overlay = CastManager.overlay;
                ToastUtils.handler.post(() -> {
                    // Checked again on the main thread, so a status fetched for an overlay that
                    // has since been replaced or reset is dropped.
                    if (overlay != null && overlay == CastManager.overlay) {
                        overlay.onStatusUpdate(status);
                    }
                });
            } catch (RuntimeException e) {
                AppLog.e(DlnaCastHelper.TAG, e);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
