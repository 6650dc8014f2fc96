/*
 * Hides the soft keyboard of a given window through the InputMethodManager.
 */
package androidx.base;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardHelper {
    /** Hides the soft keyboard of the window, whichever view holds the focus. */
    public static void hideKeyboard(Window window) {
        View focus = window.getCurrentFocus();
        // With nothing focused, the decor view's token still identifies the window.
        View view = focus != null ? focus : window.getDecorView();
        InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then the hide is skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
