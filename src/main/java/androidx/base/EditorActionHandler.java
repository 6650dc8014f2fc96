/*
 * Turns keyboard actions into a TV search: for tag 3, a search or done action, or a pressed Enter
 * key, makes the host TvControlActivity submit its search; any other tag or action is left
 * unhandled.
 */
package androidx.base;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.github.tvbox.osc.ui.activity.TvControlActivity;

/** Keyboard actions: tag 3 is the search key of TvControlActivity's input, which searches on the TV. */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final Object host;
    public final int tag;

    public EditorActionHandler(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (tag == 3) {
            // Only Enter's key-down counts, so its key-up cannot submit twice, and a null event
            // never counts.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
                ((TvControlActivity) host).submitSearch();
                return true;
            }
        }
        // Returning false leaves the action to the TextView's default handling.
        return false;
    }
}
