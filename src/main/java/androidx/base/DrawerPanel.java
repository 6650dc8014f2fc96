package androidx.base;

import android.app.Activity;
import android.view.View;

import com.github.tvbox.osc.ui.widget.drawer.PlayerDrawerHost;

/** A side panel shown by PlayerDrawerHost. */
public abstract class DrawerPanel {
    /** The host while the panel is shown. */
    public PlayerDrawerHost host;
    /** The inflated content root. */
    public View root;

    /** Horizontal drag-to-close is allowed. */
    public boolean canDragClose() {
        return true;
    }

    /** The layout id of the content. */
    public abstract int layoutId();

    /** The width in px when the drawer has no anchor. */
    public int width(Activity activity) {
        // A third of the screen width, e.g. 640 px on a 1920 px wide display.
        return activity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * The edge the panel slides in from. It is the right edge unless a panel overrides this.
     */
    public DrawerEdge edge() {
        return DrawerEdge.RIGHT;
    }

    /** Closed (called when the host hides the panel with notify). */
    public void onClosed() {
    }

    /** Binds the views of the content root. */
    public abstract void bind(View root);

    /** Shown. */
    public void onShown() {
    }
}
