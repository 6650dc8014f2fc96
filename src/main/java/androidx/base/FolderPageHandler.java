package androidx.base;

import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Functions of one argument used by several screens, told apart by tag. */
public final class FolderPageHandler implements Function1<Object, Unit> {
    private final Object host;
    private final int tag;

    public FolderPageHandler(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public Unit invoke(Object value) {
        // Only tag 6 acts. Other tags just return Unit.
        switch (tag) {
            case 6:
                onFolderPage((FolderBrowseActivity) host, (SourceApi.Page) value);
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }

    private static void onFolderPage(FolderBrowseActivity activity, SourceApi.Page page) {
        FolderLevel top = activity.pageStack.lastOrNull();
        // A page for another folder level, or for a page already taken, answers an old request.
        if (top == null || page == null || !top.id.equals(page.id) || page.page != top.nextPage) {
            return;
        }
        // The flag is cleared only for the expected page, so a stale answer cannot end the current
        // request.
        activity.isRequesting = false;
        if (page.list.isEmpty()) {
            // An empty first page means the folder is empty. An empty later page means the list
            // has ended.
            if (top.nextPage == 1) {
                activity.showEmpty();
            } else {
                FolderBrowseActivity.finishLoadingPage(top, true);
            }
            return;
        }
        // This is recorded before nextPage moves on, for the end check below. e.g. with pagecount
        // 3, after page 3 nextPage is 4 > 3, so loading stops.
        top.lastPage = page.pagecount;
        top.nextPage++;
        activity.hideLoading();
        activity.pendingItems.addAll(page.list);
        activity.isLoading = true;
        activity.loadNextChunk(activity.pageNumber, activity.loadToken, top);
        // The source said this was its last page: stop here and say so.
        if (top.lastPage > 0 && top.nextPage > top.lastPage) {
            FolderBrowseActivity.finishLoadingPage(top, true);
        }
    }
}
