/*
 * A Drawable that paints a bitmap through a BitmapShader inside a rounded rectangle, then a
 * translucent veil on top. onBoundsChange sets the shader matrix so the bitmap covers the bounds,
 * centred and cropped. draw fills the same rounded rect twice, picture first and veil second.
 * getOutline gives a matching rounded outline. Alpha and the colour filter reach only the picture
 * paint.
 */
package androidx.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** The bar background: the wallpaper, centre-cropped into a rounded rectangle and tinted light or dark. */
public final class WallpaperDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Bitmap bitmap;
    public final float radius;
    /**
     * rect stays empty until onBoundsChange copies the bounds, so nothing shows before the bounds
     * are set.
     */
    public final RectF rect = new RectF();

    public WallpaperDrawable(Context context, Bitmap bitmap, boolean dark, float cornerRadius) {
        this.bitmap = bitmap;
        this.radius = cornerRadius;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A translucent veil keeps the bar's icons readable over any picture.
        tint.setColor(dark ? 0x99000000 : 0x99FFFFFF);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        rect.set(bounds);
        // The larger scale makes the bitmap cover both sides. For example, a 720x400 bitmap in
        // 360x100 bounds gives scales 0.5 and 0.25. The max, 0.5, makes it 360x200.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The scaled image is centred. In that example, the y offset is (100 - 200) / 2 = -50, so
        // 50 px are cropped at the top and at the bottom.
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        // The local matrix places the shader's bitmap in canvas coordinates, so the draw calls
        // need no transform of their own.
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.drawRoundRect(rect, radius, radius, tint);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), radius);
    }

    @Override
    public void setAlpha(int alpha) {
        // The veil keeps its own alpha, so fading the drawable fades only the picture.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The rounded corners stay uncovered, and the veil is see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
