/*
 * View binding for the movie folders screen: inflate builds activity_movie_folders with no parent.
 * The constructor finds the title bar, the folder list and the menu anchor, then sets the title
 * bar's right-hand label.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.hjq.bar.TitleBar;

/** Binding of activity_movie_folders. */
public class MovieFoldersBinding implements ViewBinding {
    public final LinearLayout root;
    public final TitleBar foldersTitleBar;
    public final RecyclerView foldersList;
    /** Anchor of the menu when the title bar has no right view. */
    public final View foldersMenuAnchor;

    public MovieFoldersBinding(LinearLayout root) {
        this.root = root;
        foldersTitleBar = root.findViewById(R.id.folders_title_bar);
        foldersList = root.findViewById(R.id.folders_list);
        foldersMenuAnchor = root.findViewById(R.id.folders_menu_anchor);
        // The title bar must be in the layout, since its right view is used immediately; each
        // inflation sets this label in code.
        foldersTitleBar.getRightView().setText("更多");
    }

    public static MovieFoldersBinding inflate(LayoutInflater inflater) {
        return new MovieFoldersBinding((LinearLayout) inflater.inflate(R.layout.activity_movie_folders, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
