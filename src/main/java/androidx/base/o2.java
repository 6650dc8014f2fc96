package androidx.base;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.hjq.bar.TitleBar;

/** View binding of activity_folder_browse (FolderBrowseActivity). */
public final class o2 implements ViewBinding {
    public final View a;
    public final RecyclerView b;
    public final TitleBar c;

    private o2(View root) {
        a = root;
        b = root.findViewById(R.id.list);
        c = root.findViewById(R.id.title_bar);
    }

    public static o2 inflate(LayoutInflater inflater) {
        return new o2(inflater.inflate(R.layout.activity_folder_browse, null, false));
    }

    @Override
    public View getRoot() {
        return a;
    }
}
