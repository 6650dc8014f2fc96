/*
 * Wraps an already inflated connection header. bind takes the header's root view and finds the
 * address, status, scan and connect views by id, without inflating anything itself. Each screen
 * binding calls bind on its own included header.
 */
package androidx.base;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;

/** Binding of layout_tv_remote_header, the connection header shared by the TV remote screens. */
public final class TvRemoteHeaderBinding implements ViewBinding {
    public final View root;
    public final TextView addressView;
    public final TextView statusView;
    public final TextView scanView;
    public final TextView connectView;

    /**
     * findViewById returns null for an id missing under this root, and the field then stays null.
     */
    private TvRemoteHeaderBinding(View root) {
        this.root = root;
        addressView = root.findViewById(R.id.address_view);
        statusView = root.findViewById(R.id.status_view);
        scanView = root.findViewById(R.id.scan_view);
        connectView = root.findViewById(R.id.connect_view);
    }

    public static TvRemoteHeaderBinding bind(View root) {
        return new TvRemoteHeaderBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
