/*
 * Holds the TV sync screen's views, each found by id once after inflate: the title bar, the shared
 * connection header as a nested binding, the type tabs, the subscription list and its empty view.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.google.android.material.tabs.TabLayout;
import com.hjq.bar.TitleBar;

/** Binding of activity_tv_sync. */
public final class TvSyncBinding implements ViewBinding {
    public final View root;
    public final TitleBar titleBar;
    public final TvRemoteHeaderBinding remoteHeader;
    public final TabLayout tabLayout;
    public final RecyclerView subscriptionList;
    public final View emptyView;

    private TvSyncBinding(View root) {
        this.root = root;
        titleBar = root.findViewById(R.id.title_bar);
        // The nested header binding reads from this same view tree, so its fields point at views
        // inside this layout.
        remoteHeader = TvRemoteHeaderBinding.bind(root.findViewById(R.id.remote_header));
        tabLayout = root.findViewById(R.id.tab_layout);
        subscriptionList = root.findViewById(R.id.subscription_list);
        emptyView = root.findViewById(R.id.empty_view);
    }

    public static TvSyncBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the root gets no layout
        // params from a container.
        return new TvSyncBinding(inflater.inflate(R.layout.activity_tv_sync, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
