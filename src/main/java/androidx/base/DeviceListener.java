/*
 * Takes discovery results and failures and applies them to a CastListDialog on the main thread
 * through ToastUtils.handler. Each found device is merged into the dialog's foundDevices map by
 * key, and the whole list is submitted again. A failure shows the error view only while nothing
 * has been found.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.bean.CastDevice;
import com.github.tvbox.osc.ui.dialog.CastListDialog;

import java.util.ArrayList;

/** Puts the renderers a search finds into its dialog's list, on the main thread. */
public final class DeviceListener {
    public final CastListDialog dialog;

    public DeviceListener(CastListDialog dialog) {
        this.dialog = dialog;
    }

    @SuppressWarnings("unchecked")
    public void onDeviceFound(CastDevice device) {
        ToastUtils.handler.post(() -> {
            // The post can run after the dialog has closed, and its views are then left alone.
            if (dialog.dismissed) {
                return;
            }
            // Keyed by device key, so a device reported twice replaces its entry instead of adding
            // a row.
            dialog.foundDevices.put(device.key, device);
            dialog.found = true;
            // A new list copy is needed, because ListAdapter ignores a submit of the list instance
            // it already holds.
            dialog.deviceAdapter.submitList(new ArrayList<CastDevice>(dialog.foundDevices.values()));
            dialog.loadingView.setVisibility(View.GONE);
            dialog.emptyView.setVisibility(View.GONE);
            dialog.errorView.setVisibility(View.GONE);
            dialog.deviceList.setVisibility(View.VISIBLE);
            dialog.subtitleView.setText("发现 " + dialog.foundDevices.size() + " 台设备，点击投屏");
            dialog.refreshButton.setEnabled(true);
        });
    }

    public void onSearchFailed(Exception e) {
        ToastUtils.handler.post(() -> {
            // Once any device has been listed, a later failure leaves the list in place.
            if (!dialog.dismissed && !dialog.found) {
                dialog.showError(e.getMessage());
            }
        });
    }
}
