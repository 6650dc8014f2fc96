package androidx.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.bean.MovieSort;
import com.github.tvbox.osc.bean.SourceBean;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.cache.VodHistory;
import com.github.tvbox.osc.callback.EmptyCallback;
import com.github.tvbox.osc.callback.LoadingCallback;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.github.tvbox.osc.ui.adapter.VodGridAdapter;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import java.util.Stack;

/**
 * One category page of the home page: a poster grid of the category's items, paged from the
 * source (SortPageModel). A folder item opens in place one level deeper; the level left is kept on levels, and
 * MainActivity.onBackPressed puts it back.
 */
public class GridFragment extends Fragment implements NavClearanceAware {
    public LoadService loadService;
    /** The view the loading and empty states cover. */
    public View coveredView;
    public MovieSort.SortData sort;
    public RecyclerView list;
    public VodGridAdapter adapter;
    /** Last page loaded, and the source's page count. */
    public int page;
    public int pageCount;
    /** No more pages. */
    public boolean reachedEnd;
    /** scrolled: distance scrolled; requestedCount: item count when the last next page was asked for. */
    public int scrolled;
    public int requestedCount;
    /** The level's title (the category, or the folder opened) and its depth (0 the category). */
    public String title;
    public int depth;
    /** A first page, or a next page, is loading. */
    public boolean loadingFirst;
    public boolean loadingMore;
    /** Bumped whenever the level changes; a page asked for under another value is dropped. */
    public int levelToken;
    /**
     * This is levelToken as it was at the last request. onPage drops a page when the two differ.
     */
    public int requestToken;
    public final Stack<GridLevel> levels = new Stack<>();
    public String sourceKey;
    public SortPageModel model;
    public int clearance;

    public static GridFragment newInstance(String sourceKey, MovieSort.SortData sort) {
        Bundle args = new Bundle();
        args.putString("sourceKey", sourceKey);
        args.putString("id", sort.id);
        args.putString("name", sort.name);
        GridFragment fragment = new GridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sourceKey = requireArguments().getString("sourceKey");
        // The fields are rebuilt from the arguments, so a recreated fragment gets the same source
        // and category.
        sort = new MovieSort.SortData(requireArguments().getString("id"), requireArguments().getString("name"));
        title = sort.name;
        if (getActivity() instanceof MainActivity) {
            // Only under MainActivity. Elsewhere the clearance stays 0 and the list gets no bottom
            // padding.
            clearance = ((MainActivity) getActivity()).getFloatingNavClearance();
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        list = newList();
        root.addView(list);
        coveredView = list;
        // The list is registered after it is added to root, since LoadSir swaps the view inside
        // its parent.
        loadService = LoadSir.getDefault().register(list, new GridReloadListener(this));
        padList(list);
        addLoadMoreListener(list);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        model = new ViewModelProvider(this).get(SortPageModel.class);
        // The observer is tied to the view's lifecycle, so it goes away with the view.
        model.page.observe(getViewLifecycleOwner(), this::onPage);
        loadPage(1);
    }

    public RecyclerView newList() {
        RecyclerView list = new RecyclerView(requireContext());
        // Three columns.
        list.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        // Each list gets its own adapter, which lets openFolder keep the parent's items on levels.
        adapter = new VodGridAdapter(this::onItemClick);
        list.setAdapter(adapter);
        return list;
    }

    /** Asks the source for a page of the current level. */
    public void loadPage(int page) {
        SourceBean source = ApiConfig.get().getSource(sourceKey);
        // With no source or no model, nothing is requested. The current items, or the empty state,
        // are shown.
        if (source == null || model == null) {
            showState();
            return;
        }
        if (page == 1) {
            loadingFirst = true;
            loadService.showCallback(LoadingCallback.class);
        } else {
            loadingMore = true;
        }
        // The request is tagged with the current level, so an answer that arrives after openFolder
        // is ignored.
        requestToken = levelToken;
        model.load(source, sort, page);
    }

    public void onPage(SourceApi.Page page) {
        // A page for another sort id is also dropped, e.g. the parent's category after a folder
        // has opened.
        if (page == null || requestToken != levelToken || !page.id.equals(sort.id)) {
            return;
        }
        loadingFirst = false;
        loadingMore = false;
        for (VodInfo item : page.list) {
            item.sourceKey = sourceKey;
        }
        if (page.page == 1) {
            // Page 1 replaces the items, and later pages append to them.
            adapter.set(page.list);
        } else {
            adapter.add(page.list);
        }
        this.page = page.page;
        pageCount = page.pagecount;
        // e.g. page 3 of 3 ends the list, and so does an empty page. A pagecount of 0 also ends
        // after page 1, since 1 >= 0.
        reachedEnd = this.page >= pageCount || page.list.isEmpty();
        showState();
    }

    public void onItemClick(VodInfo item) {
        // Kept as opened, so the collect page lists it (a folder there opens FolderBrowseActivity).
        VodHistory.add(item);
        if (item.folder) {
            openFolder(item);
        } else {
            // Then opened in the detail screen.
            com.github.tvbox.osc.ui.activity.DetailActivity.start(requireContext(), item);
        }
    }

    /** One level deeper: the current level goes onto levels, a new list takes its place. */
    public void openFolder(VodInfo folder) {
        // The order matters: cancel, clear the flags, drop the listener and bump the token before
        // the old list is parked, so nothing from the old level reaches the new one.
        cancelLoad();
        loadingFirst = false;
        loadingMore = false;
        detachScrollListeners();
        ++levelToken;
        stopScroll();
        // The whole level is pushed: its list view, adapter and paging state.
        // MainActivity.onBackPressed restores it.
        levels.push(new GridLevel(sort.id, sort.flag, list, adapter, page, pageCount, reachedEnd, title, depth));
        ViewGroup parent = (ViewGroup) list.getParent();
        // The list is removed, not destroyed. The pushed GridLevel still holds it.
        parent.removeView(list);
        sort = new MovieSort.SortData(folder.id, folder.name);
        title = folder.name;
        depth++;
        page = 0;
        pageCount = 0;
        reachedEnd = false;
        scrolled = 0;
        requestedCount = 0;
        list = newList();
        parent.addView(list);
        coveredView = list;
        // The new list gets a new LoadService. The old one stays with the parked list.
        loadService = LoadSir.getDefault().register(list, new GridReloadListener(this));
        padList(list);
        addLoadMoreListener(list);
        loadPage(1);
    }

    /** Cancels the page in flight. */
    public void cancelLoad() {
        if (model != null) {
            model.cancel();
        }
    }

    /** Detaches the next-page listener from the list being left. */
    public void detachScrollListeners() {
        // This clears every scroll listener on that list, not only the load-more one.
        list.clearOnScrollListeners();
    }

    /** Stops the list being left from flinging on. */
    public void stopScroll() {
        list.stopScroll();
    }

    public void showSuccess() {
        loadService.showSuccess();
    }

    /** Keeps the list's end clear of the floating bar. */
    public void padList(RecyclerView list) {
        list.setClipToPadding(false);
        // Bottom padding only. With clipping off, items scroll through the padded area.
        list.setPadding(0, 0, 0, clearance);
    }

    /** Asks for the next page when the list is scrolled near its end. */
    public void addLoadMoreListener(RecyclerView list) {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scrolled += dy;
                int count = adapter.getItemCount();
                int last = ((GridLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                // It asks when within the last 3 items, e.g. with 30 items, once the last visible
                // position is 27 or more. requestedCount stops a second ask at the same count.
                if (!loadingFirst && !loadingMore && !reachedEnd && count > 0 && last >= count - 3 && requestedCount != count) {
                    requestedCount = count;
                    loadPage(page + 1);
                }
            }
        });
    }

    /** Shows the grid, or the empty state when the level has nothing. */
    public void showState() {
        if (adapter.getItemCount() == 0) {
            loadService.showCallback(EmptyCallback.class);
        } else {
            loadService.showSuccess();
        }
    }

    @Override
    public void onNavClearance(int clearancePx) {
        clearance = clearancePx;
        // Before onCreateView there is no list. The value is applied when the list is made.
        if (list != null) {
            padList(list);
        }
    }
}
