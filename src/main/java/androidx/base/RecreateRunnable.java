package androidx.base;

import com.github.tvbox.osc.ui.activity.MainActivity;

/** Posted runnables of MainActivity; tag 0 recreates it (light status bar changed). */
public final class RecreateRunnable implements Runnable {
    public final MainActivity activity;
    public final int tag;

    public RecreateRunnable(MainActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Only tag 0 acts; any other tag does nothing.
        if (tag == 0) {
            activity.recreate();
        }
    }
}
