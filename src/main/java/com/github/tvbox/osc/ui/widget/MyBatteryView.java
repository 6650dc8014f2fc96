/*
 * Draws a battery icon on a canvas: a rounded outline, a small terminal on the right, a fill bar
 * sized by batteryLevel, and a lightning bolt over the body while charging is true. The paints,
 * rectangles and path are built once in the instance initializer and reused by every onDraw, which
 * only resets their colors and geometry. Because batteryLevel and charging are public fields read
 * at draw time, a change to them shows on the next draw of the view.
 */
package com.github.tvbox.osc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import kotlin.ranges.RangesKt;
import androidx.core.content.ContextCompat;

import com.github.tvbox.osc.R;

public final class MyBatteryView extends View {
    public final Paint strokePaint;

    /**
     * Converts dp to pixels for every size below; at density 3, for example, the 1dp stroke
     * becomes 3px.
     */
    public final float density = getResources().getDisplayMetrics().density;
    public final Paint tipPaint;
    public final Paint levelPaint;
    public final Paint boltPaint;

    public final RectF outlineRect;
    public final RectF tipRect;
    public final RectF levelRect;

    public final Path boltPath;

    /**
     * Percent charge; it is clamped to 0..100 for the fill width, but the low-level color test
     * compares the raw value.
     */
    public int batteryLevel = 80;


    public boolean charging;
    /**
     * Opaque ARGB fill color used while charging, in place of the warn or white colors.
     */
    public final int chargingColor = 0xFF43A047;


    public MyBatteryView(Context context) {
        this(context, null);
    }

    public MyBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    {
        // Field initializers and this block run in textual order, so density is already set when
        // it is used below; placing this block above the density field would scale the stroke by
        // 0.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1f * density);

        tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tipPaint.setStyle(Paint.Style.FILL);

        levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        levelPaint.setStyle(Paint.Style.FILL);

        boltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boltPaint.setStyle(Paint.Style.FILL);

        outlineRect = new RectF();
        tipRect = new RectF();
        levelRect = new RectF();

        boltPath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        // Nothing is drawn before layout has given the view a size.
        if (w <= 0 || h <= 0) return;

        float stroke = strokePaint.getStrokeWidth();

        float tipW = RangesKt.coerceIn(w * 0.08f, 1.2f * density, 2.5f * density);
        float tipGap = 0.8f * density;

        // The body ends short of the full width so the tip and the gap before it fit on the right;
        // the tip takes 8% of the width, held between 1.2dp and 2.5dp by the coerceIn call.
        float bodyRight = w - tipW - tipGap;

        // Corner radius is 22% of the smaller body side, at least 1dp; for example, with bodyRight
        // 53.6 and h 24 it is 24 * 0.22 = 5.28px.
        float bodyRadius = Math.min(bodyRight, h) * 0.22f;
        if (bodyRadius < density) bodyRadius = density;

        // outline uses the white_20 color at full opacity
        int outlineColor = ContextCompat.getColor(getContext(), R.color.white_20);
        strokePaint.setColor(Color.argb(255, Color.red(outlineColor), Color.green(outlineColor), Color.blue(outlineColor)));

        float half = stroke / 2f;
        // The stroke is centered on the rectangle edge, so insetting by half its width keeps the
        // whole outline inside the view.
        outlineRect.set(half, half, bodyRight - half, h - half);
        canvas.drawRoundRect(outlineRect, bodyRadius, bodyRadius, strokePaint);

        // The tip copies the outline color, so it must be set after the stroke color above.
        tipPaint.setColor(strokePaint.getColor());
        // Trimming 30% of the height from the top and the bottom leaves the tip spanning the
        // middle 40%.
        float tipPadV = h * 0.30f;
        tipRect.set(bodyRight + tipGap, tipPadV, w, h - tipPadV);
        canvas.drawRoundRect(tipRect, tipW * 0.4f, tipW * 0.4f, tipPaint);

        float pad = stroke + tipGap;

        float levelLeft = pad;
        float levelTop = pad;
        float levelBottom = h - pad;
        // Example: bodyRight 53.6, stroke 2 and gap 1.6 give pad 3.6 and levelMaxW 46.4, so at 50%
        // the fill ends at 3.6 + 23.2 = 26.8.
        float levelMaxW = (bodyRight - pad) - pad;
        if (levelMaxW < 0) levelMaxW = 0;

        float pct = RangesKt.coerceIn(batteryLevel, 0, 100) / 100f;
        float levelRight = levelLeft + levelMaxW * pct;

        int levelColor;
        // Charging takes priority, so a low battery that is charging still gets the charging color
        // rather than warn.
        if (charging) {
            levelColor = chargingColor;
        } else {
            if (batteryLevel <= 20) {
                levelColor = ContextCompat.getColor(getContext(), R.color.warn);
            } else {
                levelColor = ContextCompat.getColor(getContext(), R.color.white);
            }
        }
        levelPaint.setColor(levelColor);

        // Skips the fill at 0% or when the body is too small to hold any fill.
        if (levelRight > levelLeft && levelMaxW > 0) {
            levelRect.set(levelLeft, levelTop, levelRight, levelBottom);
            // Shrinking the radius by the inset keeps the fill corners following the outline
            // curve; it never goes below 0.
            float inner = Math.max(0, bodyRadius - pad);
            canvas.drawRoundRect(levelRect, inner, inner, levelPaint);
        }

        if (charging) {
            boltPaint.setColor(0xFFFFFFFF);

            // The bolt is centered on the body alone, not on the full width that includes the tip.
            float cx = bodyRight / 2f;
            float cy = h / 2f;

            // Every bolt point is an offset of s from the center; the top and bottom points sit at
            // ±0.5s, so the bolt spans 55% of the view height.
            float s = h * 0.55f;

            boltPath.reset();
            boltPath.moveTo(cx + s * 0.22f, cy - s * 0.50f);

            boltPath.lineTo(cx - s * 0.06f, cy - s * 0.02f);

            boltPath.lineTo(cx + s * 0.12f, cy - s * 0.02f);
            boltPath.lineTo(cx - s * 0.20f, cy + s * 0.50f);

            boltPath.lineTo(cx - s * 0.02f, cy + s * 0.10f);
            boltPath.lineTo(cx - s * 0.30f, cy + s * 0.10f);
            boltPath.close();

            canvas.drawPath(boltPath, boltPaint);
        }
    }
}
