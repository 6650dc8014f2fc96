/*
 * Looks up the TV control screen's views by id once, after inflating its layout. The shared
 * connection header is wrapped in its own nested binding.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.widget.ClearEditText;
import com.hjq.bar.TitleBar;

/** Binding of activity_tv_control. */
public final class TvControlBinding implements ViewBinding {
    public final View root;
    public final TitleBar titleBar;
    public final TvRemoteHeaderBinding remoteHeader;
    public final ClearEditText searchInput;
    public final View searchButton;

    private TvControlBinding(View root) {
        this.root = root;
        titleBar = root.findViewById(R.id.title_bar);
        // The header is bound from the view with id remote_header, so the layout's include must
        // carry that id or binding it fails.
        remoteHeader = TvRemoteHeaderBinding.bind(root.findViewById(R.id.remote_header));
        searchInput = root.findViewById(R.id.search_input);
        searchButton = root.findViewById(R.id.search_button);
    }

    public static TvControlBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root gets no layout params from a container, and it is
        // returned unattached.
        return new TvControlBinding(inflater.inflate(R.layout.activity_tv_control, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
