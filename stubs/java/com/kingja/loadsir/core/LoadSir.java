package com.kingja.loadsir.core;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

/** Stand-in for LoadSir (com.kingja.loadsir), which can't be had. */
public class LoadSir {
    private static final LoadSir INSTANCE = new LoadSir();

    public static LoadSir getDefault() {
        return INSTANCE;
    }

    /** Wraps the target view in a container that switches between it and state views. */
    public LoadService register(Object target, Callback.OnReloadListener listener) {
        return new LoadService((View) target, listener);
    }
}
