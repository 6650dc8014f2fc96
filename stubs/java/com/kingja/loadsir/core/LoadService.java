package com.kingja.loadsir.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

/**
 * Stand-in for LoadSir's LoadService: the target view is moved into a FrameLayout that takes its
 * place; a state view is laid over it, and a click on a state view asks the listener to reload.
 */
public class LoadService {
    public final FrameLayout loadLayout;
    public final View target;
    public Class<? extends Callback> current;
    public View stateView;
    public final Callback.OnReloadListener listener;

    LoadService(View target, Callback.OnReloadListener listener) {
        this.target = target;
        this.listener = listener;
        loadLayout = new FrameLayout(target.getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(loadLayout, index, params);
        }
        loadLayout.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getLoadLayout() {
        return loadLayout;
    }

    public Class<? extends Callback> getCurrentCallback() {
        return current;
    }

    public void showSuccess() {
        removeState();
        current = null;
        target.setVisibility(View.VISIBLE);
    }

    public void showCallback(Class<? extends Callback> callback) {
        removeState();
        try {
            int layout = callback.newInstance().onCreateView();
            stateView = LayoutInflater.from(loadLayout.getContext()).inflate(layout, loadLayout, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        stateView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReload(v);
            }
        });
        current = callback;
        target.setVisibility(View.INVISIBLE);
        loadLayout.addView(stateView);
    }

    private void removeState() {
        if (stateView != null) {
            loadLayout.removeView(stateView);
            stateView = null;
        }
    }
}
