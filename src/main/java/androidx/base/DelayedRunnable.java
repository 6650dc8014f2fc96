package androidx.base;

import com.github.tvbox.osc.ui.activity.VideoListActivity;

/** A delayed action of the video list; tag 1 reloads it. */
public class DelayedRunnable implements Runnable {
    public final VideoListActivity activity;
    public final int tag;

    public DelayedRunnable(VideoListActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Only tag 1 has an action; any other tag does nothing.
        if (tag == 1) activity.refreshSelection();
    }
}
