/*
 * A view binding for the folder-browse layout: inflate builds the view tree and looks up the list
 * and title bar once, so callers read these fields instead of searching the tree again.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.hjq.bar.TitleBar;

/** View binding of activity_folder_browse (FolderBrowseActivity). */
public final class FolderBrowseBinding implements ViewBinding {
    public final View root;
    public final RecyclerView list;
    public final TitleBar titleBar;

    private FolderBrowseBinding(View root) {
        this.root = root;
        list = root.findViewById(R.id.list);
        titleBar = root.findViewById(R.id.title_bar);
    }

    public static FolderBrowseBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the caller must attach getRoot itself.
        return new FolderBrowseBinding(inflater.inflate(R.layout.activity_folder_browse, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
