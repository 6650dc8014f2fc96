package androidx.base;

import androidx.activity.OnBackPressedCallback;

import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;

/** Back in FolderBrowseActivity: up one folder level, or close the screen at the top level. */
public final class FolderBackCallback extends OnBackPressedCallback {
    private final FolderBrowseActivity activity;

    public FolderBackCallback(FolderBrowseActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // At the top level the callback disables itself before finishing, so it does not catch the
        // back press again.
        if (activity.pageStack.size() <= 1) {
            setEnabled(false);
            activity.finish();
            return;
        }
        activity.pageStack.removeLast();
        FolderLevel top = activity.pageStack.last();
        // The parent's list was dropped when the sub-folder opened, so it loads again from page 1.
        top.nextPage = 1;
        // 0 means the last page is unknown until the first page answers.
        top.lastPage = 0;
        top.hasMore = true;
        activity.resetBrowseState();
        // The adapter is cleared first, so the parent's page 1 is not appended to the sub-folder's
        // items.
        activity.adapter.clear();
        activity.getBinding().titleBar.titleView.setText(top.title);
        activity.loadMore();
    }
}
