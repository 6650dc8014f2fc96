package androidx.base;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for TitleBar's TitleBarSupport.setTextCompoundDrawable (the library can't be had). */
public class ViewStyler {
    /** Puts d on the gravity side of tv; null clears the compound drawables. */
    public static void applyStyle(TextView tv, Drawable d, int gravity) {
        if (d != null) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        switch (gravity) {
            case Gravity.TOP: tv.setCompoundDrawables(null, d, null, null); break;
            case Gravity.END: case Gravity.RIGHT: tv.setCompoundDrawables(null, null, d, null); break;
            case Gravity.BOTTOM: tv.setCompoundDrawables(null, null, null, d); break;
            default: tv.setCompoundDrawables(d, null, null, null); break;
        }
    }
}
