package com.github.tvbox.osc.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.function.BooleanSupplier;

/**
 * Small helper for the common RecyclerView pattern where Glide requests are paused
 * while the list is settling after a fling, then resumed when idle or dragging.
 */
public final class GlideScrollPauser {
    private GlideScrollPauser() {
    }

    /**
     * Attach a scroll listener to {@link RecyclerView} that pauses Glide loads while
     * the list is settling and resumes them when idle or dragging.
     *
     * @param recyclerView target RecyclerView
     * @param keepLoading  optional predicate; when it returns true, Glide will not be paused even while scrolling.
     */
    public static void attach(@NonNull RecyclerView recyclerView, @Nullable BooleanSupplier keepLoading) {
        // Listens only to scroll-state changes, not to each scroll offset, so the checks below run
        // once per state change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Any error from Glide.with or the request manager is swallowed, so a scroll
                // callback can never crash the list.
                try {
                    // Pausing affects every request of the manager that Glide.with(rv) returns,
                    // not only this list's rows.
                    RequestManager rm = Glide.with(rv);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // The isPaused checks avoid redundant pause and resume calls.
                        if (rm.isPaused()) rm.resumeRequests();
                    } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // keepLoading is asked again on every settle, so its answer can differ
                        // from one fling to the next.
                        if (keepLoading != null && keepLoading.getAsBoolean()) {
                            if (rm.isPaused()) rm.resumeRequests();
                        } else if (!rm.isPaused()) {
                            rm.pauseRequests();
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Attach a scroll listener to {@link RecyclerView} that pauses Glide loads while
     * the list is settling and resumes them when idle or dragging.
     */
    public static void attach(@NonNull RecyclerView recyclerView) {
        attach(recyclerView, null);
    }
}
