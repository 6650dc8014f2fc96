package androidx.base;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.adapter.VodGridAdapter;

/** One grid level that be0 left to open a folder: its category or folder, its list and paging. */
public final class ae0 {
    public final String a;
    public final String b;
    public final RecyclerView c;
    public final VodGridAdapter d;
    public final int e;
    public final int f;
    public final boolean g;
    public final String h;
    public final int i;

    public ae0(String id, String flag, RecyclerView list, VodGridAdapter adapter, int page, int pageCount,
               boolean reachedEnd, String title, int depth) {
        a = id;
        b = flag;
        c = list;
        d = adapter;
        e = page;
        f = pageCount;
        g = reachedEnd;
        h = title;
        i = depth;
    }
}
