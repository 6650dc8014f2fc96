package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.hjq.bar.TitleBar;

/** Binding of activity_movie_folders. */
public class r2 implements ViewBinding {
    public final LinearLayout a;
    public final TitleBar b;
    public final RecyclerView c;
    /** Anchor of the menu when the title bar has no right view. */
    public final View d;

    public r2(LinearLayout root) {
        a = root;
        b = root.findViewById(R.id.folders_title_bar);
        c = root.findViewById(R.id.folders_list);
        d = root.findViewById(R.id.folders_menu_anchor);
        b.getRightView().setText("更多");
    }

    public static r2 inflate(LayoutInflater inflater) {
        return new r2((LinearLayout) inflater.inflate(R.layout.activity_movie_folders, null, false));
    }

    @Override
    public View getRoot() {
        return a;
    }
}
