/*
 * Inflates the video list screen and finds, by id, its title bar, the list and the selection bar
 * with its select-all, clear and delete buttons. The root is cast to LinearLayout, so the layout's
 * top element must be one or inflate throws ClassCastException.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.hjq.bar.TitleBar;

/** Binding of activity_video_list. */
public class VideoListBinding implements ViewBinding {
    public final LinearLayout root;
    public final TitleBar titleBar;
    public final RecyclerView videoList;
    public final View selectionBar, selectAllButton, clearButton, deleteButton;

    /**
     * The public constructor also accepts a root that was inflated elsewhere.
     */
    public VideoListBinding(LinearLayout root) {
        this.root = root;
        titleBar = root.findViewById(R.id.video_list_title_bar);
        videoList = root.findViewById(R.id.video_list);
        selectionBar = root.findViewById(R.id.video_selection_bar);
        selectAllButton = root.findViewById(R.id.video_select_all);
        clearButton = root.findViewById(R.id.video_clear);
        deleteButton = root.findViewById(R.id.video_delete);
    }

    public static VideoListBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root is returned unattached and without layout params from a
        // container.
        return new VideoListBinding((LinearLayout) inflater.inflate(R.layout.activity_video_list, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
