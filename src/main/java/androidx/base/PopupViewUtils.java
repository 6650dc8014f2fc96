package androidx.base;

import android.view.View;

import com.github.tvbox.osc.R;

/** The default look of a bottom sheet's content: a card with rounded top corners. */
public final class PopupViewUtils {
    public static void prepare(View implView) {
        implView.setBackgroundResource(R.drawable.bg_popup_sheet);
    }
}
