/*
 * Opens one folder of a source, named by the sourceKey, id and title intent extras, and lists its
 * items page by page. init resolves the source, wires up the list and back handling, and
 * subscribes a FolderPageHandler to the SortPageModel page data. It then pushes the root
 * FolderLevel and requests its first page. Each request targets the level at the end of pageStack,
 * and scrolling near the end asks for the next page through checkLoadMoreOnScroll. Queued
 * pendingItems are fed to the adapter in chunks by loadNextChunk, which drops work whose
 * loadToken, pageNumber or level no longer match.
 */
package com.github.tvbox.osc.ui.activity;

import android.text.TextUtils;

import androidx.base.ApiConfig;
import androidx.base.FolderBackCallback;
import androidx.base.FolderBrowseBinding;
import androidx.base.FolderLevel;
import androidx.base.FolderPageHandler;
import androidx.base.FolderScrollListener;
import androidx.base.FunctionObserver;
import androidx.base.ListItemClickListener;
import androidx.base.ListLoadingCheck;
import androidx.base.NextChunkTask;
import androidx.base.Paging;
import androidx.base.PostedRunnable;
import androidx.base.SortPageModel;
import androidx.base.ToastUtils;
import androidx.base.VodRowAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.base.BaseVbActivity;
import com.github.tvbox.osc.bean.MovieSort;
import com.github.tvbox.osc.bean.SourceBean;
import com.github.tvbox.osc.glide.GlideScrollPauser;
import com.hjq.bar.TitleBar;

import java.util.ArrayList;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Intrinsics;

public final class FolderBrowseActivity extends BaseVbActivity<FolderBrowseBinding> {
    public static final int DEFAULT_PAGE = 0;
    public String sourceKey;
    public SortPageModel sourceViewModel;
    public SourceBean sourceBean;
    /**
     * Page value recorded as lastRequestedPage when a request starts; loadNextChunk stops feeding
     * chunks once it no longer equals the page the chunks were started for.
     */
    public int pageNumber;
    /**
     * Generation counter: chunk work carries the value it started with and is ignored once
     * resetBrowseState has advanced it.
     */
    public int loadToken;
    public boolean isLoading;
    public boolean isRequesting;
    public final VodRowAdapter adapter = new VodRowAdapter(true, 0.0f);
    /**
     * The last element is the folder level currently shown; loadMore, scroll checks and chunk
     * feeding all act only on it, and nothing loads while it is empty.
     */
    public final ArrayDeque<FolderLevel> pageStack = new ArrayDeque<FolderLevel>();
    /**
     * -1 means no page has been requested since the last reset.
     */
    public int lastRequestedPage = -1;
    /**
     * Items waiting to be handed to the adapter, consumed from the front so their order is kept.
     */
    public final ArrayList pendingItems = new ArrayList();

    /**
     * Cancels any request in flight and returns all loading flags to idle, so a later loadMore is
     * not blocked by a stale isRequesting.
     */
    public final void resetBrowseState() {
        SortPageModel viewModel = this.sourceViewModel;
        if (viewModel != null) {
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sourceViewModel");
                throw null;
            }
            viewModel.cancel();
        }
        this.lastRequestedPage = -1;
        this.isRequesting = false;
        // Bumping the token makes every NextChunkTask created before this point fail the first
        // check in loadNextChunk.
        this.loadToken++;
        this.pendingItems.clear();
        this.isLoading = false;
    }

    // Hands pending items to the adapter in small chunks while the request is still current
    public final void loadNextChunk(final int requestStartPage, final int requestLoadToken, final FolderLevel pageState) {
        // Any of these mismatches means a reset, a page change, a different level or a closing
        // screen since the chunk was scheduled, so the stale chunk is dropped.
        if (requestLoadToken != this.loadToken || requestStartPage != this.pageNumber || pageState != this.pageStack.lastOrNull() || isFinishing() || isDestroyed()) {
            return;
        }
        if (this.pendingItems.isEmpty()) {
            this.isLoading = false;
            // Once the pending items are drained, loading ends. Whether another load check is
            // posted depends on Paging.isPastEnd over the page's current and last values.
            if (Paging.isPastEnd(pageState.nextPage, pageState.lastPage)) {
                return;
            }
            postLoadAction();
            return;
        }
        // This works out to min(6, pending size): with 14 pending items the chunks are 6, 6 and
        // then 2.
        int count = Math.min(Math.max(6, Math.max(1, 1) * 2), this.pendingItems.size());
        // The subList is only a view, so it is copied before the same range is removed from
        // pendingItems.
        ArrayList chunk = new ArrayList(this.pendingItems.subList(0, count));
        this.pendingItems.subList(0, count).clear();
        this.adapter.addChunk(chunk, new NextChunkTask(requestLoadToken, this, requestStartPage, pageState));
    }

    public final void loadMore() {
        SourceBean bean;
        FolderLevel current = this.pageStack.lastOrNull();
        if (current != null && (bean = this.sourceBean) != null && !this.isRequesting) {
            // Type 3 sources are allowed without an api value; any other type with an empty api
            // shows a toast and the empty state instead of requesting.
            if (bean.getType() == 3 ? false : TextUtils.isEmpty(bean.getApi())) {
                ToastUtils.showShort("数据源未就绪");
                showEmpty();
                return;
            }
            // Set before the request so that scroll checks and loadFirstPageIfIdle cannot start a
            // second request for the same level.
            this.isRequesting = true;
            this.lastRequestedPage = this.pageNumber;
            // The full loading state is shown only when current.nextPage is 1. Later pages append without
            // it.
            if (current.nextPage == 1) {
                showLoading();
            }
            MovieSort.SortData sortData = new MovieSort.SortData(current.id, current.title);
            SortPageModel viewModel = this.sourceViewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sourceViewModel");
                throw null;
            }
            // Requests the page stored in current.nextPage for the folder id and title of the top
            // level.
            viewModel.load(bean, sortData, current.nextPage);
        }
    }

    public final void postLoadAction() {
        getBinding().list.post(new PostedRunnable(this, 0));
    }

    public final void checkLoadMoreOnScroll() {
        if (this.isRequesting) {
            return;
        }
        FolderLevel current = this.pageStack.lastOrNull();
        if (current == null) {
            return;
        }
        VodRowAdapter adapter = this.adapter;
        // With an empty adapter, loading is left to loadMore and loadFirstPageIfIdle rather than
        // scroll events.
        if (adapter.getItemCount() == 0) {
            return;
        }
        int currentPage = current.nextPage;
        int lastPage = current.lastPage;
        // A lastPage of 0 means the end is not yet known, so only MAX_PAGE limits it; with
        // nextPage=4 and lastPage=3 nothing more is requested.
        if (currentPage > Paging.MAX_PAGE || (lastPage > 0 && currentPage > lastPage)) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = getBinding().list.getLayoutManager();
        LinearLayoutManager linearLayoutManager = null;
        // Only a LinearLayoutManager can report the last visible position, so other layout
        // managers never trigger a scroll load.
        if (layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        }
        if (linearLayoutManager == null) {
            return;
        }
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        if (lastVisible < 0) {
            return;
        }
        int itemCount = adapter.getItemCount();
        // Loads when the last visible item is within Paging.prefetchDistance(1) of the end. It also loads when the
        // list cannot scroll down, which covers content shorter than the screen.
        if (Paging.prefetchDistance(1) + lastVisible >= itemCount || !getBinding().list.canScrollVertically(1)) {
            loadMore();
        }
    }

    public static void finishLoadingPage(FolderLevel level, boolean showNoMore) {
        // The last page becomes the one before the current one, clamped at 0. For example, nextPage=5
        // gives lastPage=4, and nextPage=0 gives lastPage=0.
        level.lastPage = Math.max(0, level.nextPage - 1);
        level.hasMore = false;
        if (showNoMore) {
            ToastUtils.showShort(R.string.list_no_more);
        }
    }

    @Override
    public final boolean allowBackPress() {
        return true;
    }

    @Override
    public final void loadFirstPageIfIdle() {
        if (this.isRequesting) {
            return;
        }
        loadMore();
    }

    @Override
    public final boolean showBackButton() {
        return true;
    }

    @Override
    public final void onLeftClick(TitleBar titleBar) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public final void init() {
        String key = getIntent().getStringExtra("sourceKey");
        String title = "";
        if (key == null) {
            key = "";
        }
        this.sourceKey = key;
        String folderId = getIntent().getStringExtra("id");
        if (folderId == null) {
            folderId = "";
        }
        String titleExtra = getIntent().getStringExtra("title");
        if (titleExtra != null) {
            title = titleExtra;
        }
        String savedKey = this.sourceKey;
        if (savedKey == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sourceKey");
            throw null;
        }
        // An empty key skips the lookup and leaves the bean null, which, like a missing folder id,
        // closes the screen right away.
        SourceBean bean = savedKey.length() == 0 ? null : ApiConfig.get().getSource(this.sourceKey);
        this.sourceBean = bean;
        if (bean == null || folderId.length() == 0) {
            ToastUtils.showShort("源信息缺失，无法打开文件夹");
            finish();
            return;
        }
        getBinding().list.setHasFixedSize(true);
        getBinding().list.setAdapter(this.adapter);
        // Without an item animator, appended chunks are shown without change animations.
        getBinding().list.setItemAnimator(null);
        GlideScrollPauser.attach(getBinding().list, new ListLoadingCheck(this, 0));
        getBinding().list.addOnScrollListener(new FolderScrollListener(this));
        this.adapter.clickListener = new ListItemClickListener(this, 21);
        bindStateView(getBinding().list);
        // The view model has to exist before loadMore below, which throws if sourceViewModel is
        // still unset.
        SortPageModel viewModel = new ViewModelProvider(this).get(SortPageModel.class);
        this.sourceViewModel = viewModel;
        viewModel.page.observe(this, new FunctionObserver(0, new FolderPageHandler(this, 6)));
        getOnBackPressedDispatcher().addCallback(this, new FolderBackCallback(this));
        // The root level must be on the stack before loadMore, which returns without requesting
        // when the stack is empty.
        this.pageStack.addLast(new FolderLevel(folderId, title));
        getBinding().titleBar.titleView.setText(title);
        loadMore();
    }

    @Override
    public final void onDestroy() {
        // Resetting before super.onDestroy cancels the pending request and invalidates queued
        // chunk tasks while the views still exist.
        resetBrowseState();
        super.onDestroy();
    }
}
