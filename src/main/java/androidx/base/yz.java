package androidx.base;

import android.app.Activity;
import android.view.View;

import com.github.tvbox.osc.ui.widget.drawer.PlayerDrawerHost;

/** A side panel shown by PlayerDrawerHost. */
public abstract class yz {
    /** The host while the panel is shown. */
    public PlayerDrawerHost a;
    /** The inflated content root. */
    public View b;

    /** Horizontal drag-to-close is allowed. */
    public boolean a() {
        return true;
    }

    /** The layout id of the content. */
    public abstract int c();

    /** The width in px when the drawer has no anchor. */
    public int d(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public ua1 e() {
        return ua1.RIGHT;
    }

    /** Closed (called when the host hides the panel with notify). */
    public void f() {
    }

    /** Binds the views of the content root. */
    public abstract void g(View root);

    /** Shown. */
    public void h() {
    }
}
