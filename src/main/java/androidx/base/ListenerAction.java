package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.dialog.CastListDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Tag 4: when a search ends or is cancelled, its listener leaves; an open dialog with nothing found shows empty. */
public final class ListenerAction implements Function1<Throwable, Unit> {
    public final DeviceListener listener;
    public final int tag;

    public ListenerAction(DeviceListener listener, int tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public Unit invoke(Throwable cause) {
        // Removal runs on the thread that ends the job; the dialog check is posted.
        DlnaCastHelper.listeners.remove(listener);
        ToastUtils.handler.post(() -> {
            CastListDialog dialog = listener.dialog;
            // Skips a dismissed dialog, a finished search, found devices or a shown error;
            // otherwise the timeout path shows empty.
            if (dialog.dismissed || dialog.found || dialog.searchJob == null || dialog.errorView.getVisibility() == View.VISIBLE) {
                return;
            }
            dialog.timeoutRunnable.run();
        });
        return Unit.INSTANCE;
    }
}
