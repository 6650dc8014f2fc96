package androidx.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/** Puts a loaded bitmap into an ImageView (the last-viewed bar's background) and clears it when the load is cleared. */
public final class GlideTarget extends CustomViewTarget<ImageView, Bitmap> {
    public GlideTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        view.setImageBitmap(resource);
    }

    /**
     * A failed load leaves whatever image the view already shows.
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        // The view lets go of the bitmap, which Glide may then reuse.
        view.setImageDrawable(null);
    }
}
