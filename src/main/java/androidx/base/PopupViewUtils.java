package androidx.base;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** The default look of a bottom sheet's content: a light card with rounded top corners. */
public final class PopupViewUtils {
    public static void prepare(View implView) {
        float r = 16 * implView.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        implView.setBackground(bg);
    }
}
