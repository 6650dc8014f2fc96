/*
 * One listener per PlayerMenuView button, told apart by tag. It forwards to the view's current
 * menuClickListener: cast and expand call the listener directly, while setting goes through
 * PlayerMenuView.handleMenuClick. Clicks are dropped while no listener is set, and other tags do
 * nothing.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.widget.PlayerMenuView;

/** PlayerMenuView's buttons: 0 cast, 1 setting, 2 expand. */
public class MenuButtonListener implements View.OnClickListener {
    private final PlayerMenuView view;
    private final int tag;

    public MenuButtonListener(PlayerMenuView view, int tag) {
        this.view = view;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so one set after these buttons were wired still gets
        // the clicks.
        OnMenuClickListener listener = view.menuClickListener;
        if (listener == null) return;
        switch (tag) {
            case 0:
                listener.onCast();
                break;
            case 1:
                PlayerMenuView.handleMenuClick(view);
                break;
            case 2:
                listener.onExpand();
                break;
        }
    }
}
