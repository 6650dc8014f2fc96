package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.dialog.CastListDialog;

/** Tag 16: the search's UI timeout. Nothing found shows the empty state; otherwise loading just stops. */
public final class TimeoutRunnable implements Runnable {
    public final CastListDialog dialog;
    public final int tag;

    public TimeoutRunnable(CastListDialog dialog, int tag) {
        this.dialog = dialog;
        this.tag = tag;
    }

    @Override
    public void run() {
        // May fire after the dialog has closed. Its views are then left alone.
        if (dialog.dismissed) {
            return;
        }
        dialog.loadingView.setVisibility(View.GONE);
        dialog.refreshButton.setEnabled(true);
        // When results were found, they stay on screen and only the spinner stops.
        if (!dialog.found) {
            dialog.emptyView.setVisibility(View.VISIBLE);
            dialog.subtitleView.setText("未发现可投屏的设备");
        }
    }
}
