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
 * source (vs1). A folder item opens in place one level deeper; the level left is kept on K, and
 * MainActivity.onBackPressed puts it back.
 */
public class be0 extends Fragment implements v80 {
    public LoadService h;
    /** The view the loading and empty states cover. */
    public View i;
    public MovieSort.SortData j;
    public RecyclerView k;
    public VodGridAdapter n;
    /** Last page loaded, and the source's page count. */
    public int r;
    public int s;
    /** No more pages. */
    public boolean t;
    /** u: distance scrolled; v: item count when the last next page was asked for. */
    public int u;
    public int v;
    /** The level's title (the category, or the folder opened) and its depth (0 the category). */
    public String w;
    public int x;
    /** A first page, or a next page, is loading. */
    public boolean y;
    public boolean I;
    /** Bumped whenever the level changes; a page asked for under another value is dropped. */
    public int A;
    public int requestToken;
    public final Stack<ae0> K = new Stack<>();
    public String sourceKey;
    public vs1 model;
    public int clearance;

    public static be0 newInstance(String sourceKey, MovieSort.SortData sort) {
        Bundle args = new Bundle();
        args.putString("sourceKey", sourceKey);
        args.putString("id", sort.id);
        args.putString("name", sort.name);
        be0 fragment = new be0();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sourceKey = requireArguments().getString("sourceKey");
        j = new MovieSort.SortData(requireArguments().getString("id"), requireArguments().getString("name"));
        w = j.name;
        if (getActivity() instanceof MainActivity) {
            clearance = ((MainActivity) getActivity()).getFloatingNavClearance();
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        k = newList();
        root.addView(k);
        i = k;
        h = LoadSir.getDefault().register(k, new ab(this));
        n(k);
        F(k);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        model = new ViewModelProvider(this).get(vs1.class);
        model.c.observe(getViewLifecycleOwner(), this::onPage);
        q(1);
    }

    public RecyclerView newList() {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        n = new VodGridAdapter(this::onItemClick);
        list.setAdapter(n);
        return list;
    }

    /** Asks the source for a page of the current level. */
    public void q(int page) {
        SourceBean source = e5.n().q(sourceKey);
        if (source == null || model == null) {
            k();
            return;
        }
        if (page == 1) {
            y = true;
            h.showCallback(LoadingCallback.class);
        } else {
            I = true;
        }
        requestToken = A;
        model.q(source, j, page);
    }

    public void onPage(SourceApi.Page page) {
        if (page == null || requestToken != A || !page.id.equals(j.id)) {
            return;
        }
        y = false;
        I = false;
        for (VodInfo item : page.list) {
            item.sourceKey = sourceKey;
        }
        if (page.page == 1) {
            n.set(page.list);
        } else {
            n.add(page.list);
        }
        r = page.page;
        s = page.pagecount;
        t = r >= s || page.list.isEmpty();
        k();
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

    /** One level deeper: the current level goes onto K, a new list takes its place. */
    public void openFolder(VodInfo folder) {
        p();
        y = false;
        I = false;
        o();
        ++A;
        s();
        K.push(new ae0(j.id, j.flag, k, n, r, s, t, w, x));
        ViewGroup parent = (ViewGroup) k.getParent();
        parent.removeView(k);
        j = new MovieSort.SortData(folder.id, folder.name);
        w = folder.name;
        x++;
        r = 0;
        s = 0;
        t = false;
        u = 0;
        v = 0;
        k = newList();
        parent.addView(k);
        i = k;
        h = LoadSir.getDefault().register(k, new ab(this));
        n(k);
        F(k);
        q(1);
    }

    /** Cancels the page in flight. */
    public void p() {
        if (model != null) {
            model.w();
        }
    }

    /** Detaches the next-page listener from the list being left. */
    public void o() {
        k.clearOnScrollListeners();
    }

    /** Stops the list being left from flinging on. */
    public void s() {
        k.stopScroll();
    }

    public void j() {
        h.showSuccess();
    }

    /** Keeps the list's end clear of the floating bar. */
    public void n(RecyclerView list) {
        list.setClipToPadding(false);
        list.setPadding(0, 0, 0, clearance);
    }

    /** Asks for the next page when the list is scrolled near its end. */
    public void F(RecyclerView list) {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                u += dy;
                int count = n.getItemCount();
                int last = ((GridLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                if (!y && !I && !t && count > 0 && last >= count - 3 && v != count) {
                    v = count;
                    q(r + 1);
                }
            }
        });
    }

    /** Shows the grid, or the empty state when the level has nothing. */
    public void k() {
        if (n.getItemCount() == 0) {
            h.showCallback(EmptyCallback.class);
        } else {
            h.showSuccess();
        }
    }

    @Override
    public void a(int clearancePx) {
        clearance = clearancePx;
        if (k != null) {
            n(k);
        }
    }
}
