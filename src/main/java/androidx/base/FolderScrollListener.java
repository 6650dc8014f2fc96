/*
 * Runs the folder list's next-page check on each downward scroll and again when scrolling stops;
 * FolderBrowseActivity.checkLoadMoreOnScroll decides whether to load.
 */
package androidx.base;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;

/** Asks for the next page when the folder list scrolls down or comes to rest. */
public final class FolderScrollListener extends RecyclerView.OnScrollListener {
    private final FolderBrowseActivity activity;

    public FolderScrollListener(FolderBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            activity.checkLoadMoreOnScroll();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The idle check also covers a list that comes to rest with no further downward scroll
        // event.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            activity.checkLoadMoreOnScroll();
        }
    }
}
