/*
 * A plain view that fills a gray bar from its left edge in proportion to progress out of max;
 * nothing is drawn while max is zero or less, the view has no size, or progress is not positive.
 */
package com.github.tvbox.osc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MiniProgressView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both values share one unit; only their ratio matters.
     */
    public long max = 0, progress = 0;

    public MiniProgressView(Context context) { this(context, null); }
    public MiniProgressView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public MiniProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#BDBDBD"));
        // The alpha is set after the color, so the bar is about 55% opaque.
        paint.setAlpha(140);
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (max <= 0) return;
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        float frac = (float) progress / (float) max;
        // Example: progress 30 of max 120 on a 400px width gives a bar 100px wide.
        float right = w * frac;
        if (right <= 0) return;
        canvas.drawRect(0, 0, right, h, paint); // 左侧到进度点的一整段
    }
}
