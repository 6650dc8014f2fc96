/*
 * Holds, in final fields set once by the constructor, what is needed to put a left grid level
 * back: the list view and its adapter themselves rather than copies of their items, the page
 * reached and the page count, whether paging had ended, plus a title and depth.
 */
package androidx.base;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.adapter.VodGridAdapter;

/** One grid level that GridFragment left to open a folder: its category or folder, its list and paging. */
public final class GridLevel {
    public final String id;
    public final String flag;
    public final RecyclerView list;
    public final VodGridAdapter adapter;
    public final int page;
    public final int pageCount;
    public final boolean reachedEnd;
    public final String title;
    public final int depth;

    public GridLevel(String id, String flag, RecyclerView list, VodGridAdapter adapter, int page, int pageCount,
               boolean reachedEnd, String title, int depth) {
        this.id = id;
        this.flag = flag;
        this.list = list;
        this.adapter = adapter;
        this.page = page;
        this.pageCount = pageCount;
        this.reachedEnd = reachedEnd;
        this.title = title;
        this.depth = depth;
    }
}
