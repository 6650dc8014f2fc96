package androidx.base;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

/** A tap on a grid's empty state loads its first page again. */
public final class ab implements Callback.OnReloadListener {
    public final be0 fragment;

    public ab(be0 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReload(View v) {
        fragment.q(1);
    }
}
