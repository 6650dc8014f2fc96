/*
 * Inflates activity_danmaku_api_push and resolves each view by id once in the private constructor,
 * so the activity reads fields instead of calling findViewById.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.hjq.bar.TitleBar;

/** Binding of activity_danmaku_api_push (DanmakuApiPushActivity). */
public final class DanmakuApiPushBinding implements ViewBinding {
    public final View root;
    /** The push button. */
    public final Button pushButton;
    /** The connection header. */
    public final TvRemoteHeaderBinding remoteHeader;
    /** Shown when the list is empty. */
    public final View emptyView;
    public final RecyclerView apiList;
    public final TitleBar titleBar;

    private DanmakuApiPushBinding(View root) {
        this.root = root;
        pushButton = root.findViewById(R.id.push_button);
        // The header include is wrapped in its own TvRemoteHeaderBinding, so its child views are
        // reached through remoteHeader.
        remoteHeader = TvRemoteHeaderBinding.bind(root.findViewById(R.id.remote_header));
        emptyView = root.findViewById(R.id.empty_view);
        apiList = root.findViewById(R.id.api_list);
        titleBar = root.findViewById(R.id.title_bar);
    }

    public static DanmakuApiPushBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so layout attributes on the root that need a
        // parent are not applied here.
        return new DanmakuApiPushBinding(inflater.inflate(R.layout.activity_danmaku_api_push, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
