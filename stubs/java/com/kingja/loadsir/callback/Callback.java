package com.kingja.loadsir.callback;

import android.view.View;

/** Stand-in for LoadSir's state callback: one state view of a LoadService, made from a layout. */
public abstract class Callback {
    public abstract int onCreateView();

    public interface OnReloadListener {
        void onReload(View v);
    }
}
