package androidx.base;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

/** A tap on a grid's empty state loads its first page again. */
public final class GridReloadListener implements Callback.OnReloadListener {
    public final GridFragment fragment;

    public GridReloadListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReload(View v) {
        // Always page 1, whatever page the grid had reached, since the empty state shows no items.
        fragment.loadPage(1);
    }
}
