package androidx.base;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.github.tvbox.osc.R;

/** Default styling of a bottom sheet's content. */
public class PopupViewUtils {

    public static void prepare(View implView) {
        implView.setBackgroundResource(R.drawable.bg_popup_sheet);
        // The sheet sits at the bottom of the window, so its content is padded above the navigation bar.
        final int bottomPadding = implView.getPaddingBottom();
        // Padding is built from the bottom padding captured above, so repeated inset passes do not
        // add up.
        ViewCompat.setOnApplyWindowInsetsListener(implView, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding + bars.bottom);
            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }
}
