package androidx.base;

import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;

/** Runnables posted by several screens, told apart by tag. */
public final class PostedRunnable implements Runnable {
    private final Object host;
    private final int tag;

    public PostedRunnable(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void run() {
        // The tag fixes the host type: 0 needs a FolderBrowseActivity, 12 a View; any other host
        // throws ClassCastException.
        switch (tag) {
            case 0:
                ((FolderBrowseActivity) host).checkLoadMoreOnScroll();
                break;
            case 12:
                // The bar's background changed: its rounded outline (clip, shadow) follows it.
                ((android.view.View) host).invalidateOutline();
                break;
            // Unknown tags do nothing.
            default:
                break;
        }
    }
}
