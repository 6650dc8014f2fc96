/*
 * Builds a full-screen dialog whose content is a SwipeDownDismissLayout holding one ImageView with
 * the poster. A tap on the image dismisses it directly, and a swipe dismisses it through
 * DialogDismissListener. PosterGlide loads the image.
 */
package androidx.base;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.tvbox.osc.glide.PosterGlide;
import com.github.tvbox.osc.ui.tv.widget.SwipeDownDismissLayout;

/** Full-screen preview of a poster; a tap or a swipe down closes it. */
public class DialogWrapper extends Dialog {
    public final SwipeDownDismissLayout layout;
    public final ImageView image;

    public DialogWrapper(Context context, String posterUrl) {
        // The fullscreen, no-title theme gives the image the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        layout = new SwipeDownDismissLayout(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> dismiss());
        // MATCH_PARENT together with FIT_CENTER scales the whole poster to fit the screen and
        // keeps its aspect ratio.
        layout.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnDismiss(new DialogDismissListener(this));
        setContentView(layout);
        PosterGlide.into(image, posterUrl);
    }
}
