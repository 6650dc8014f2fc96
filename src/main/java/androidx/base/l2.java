package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.hjq.bar.TitleBar;

/** Binding of activity_danmaku_api_push (DanmakuApiPushActivity). */
public final class l2 implements ViewBinding {
    public final View a;
    /** The push button. */
    public final Button b;
    /** The connection header. */
    public final TvRemoteHeaderBinding c;
    /** Shown when the list is empty. */
    public final View d;
    public final RecyclerView e;
    public final TitleBar f;

    private l2(View root) {
        a = root;
        b = root.findViewById(R.id.push_button);
        c = TvRemoteHeaderBinding.bind(root.findViewById(R.id.remote_header));
        d = root.findViewById(R.id.empty_view);
        e = root.findViewById(R.id.api_list);
        f = root.findViewById(R.id.title_bar);
    }

    public static l2 inflate(LayoutInflater inflater) {
        return new l2(inflater.inflate(R.layout.activity_danmaku_api_push, null, false));
    }

    @Override
    public View getRoot() {
        return a;
    }
}
