/*
 * A FrameLayout that forces its size to a width-to-height ratio, 16:9 by default or the
 * aspectRatio XML attribute. By default onMeasure takes the width the parent offers and derives
 * the height. With baseOnHeight set, it takes the height and derives the width instead. If the
 * base dimension is unbounded or zero, or the ratio is not positive, normal FrameLayout measuring
 * is used. Both setters request a new layout only when the value really changes.
 */
package com.github.tvbox.osc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.tvbox.osc.R;

/**
 * 可指定宽高比的 FrameLayout 容器;自动根据宽高比调整容器大小
 */
public class AspectRatioFrameLayout extends FrameLayout {
    /**
     * Width divided by height, for example 16/9 ≈ 1.778; any value ≤ 0 turns the ratio off.
     */
    public float aspectRatio = 16f / 9f;
    public boolean baseOnHeight = false;  // 根据高度计算宽度（默认宽度）

    public AspectRatioFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
            // Only the ratio is read from XML; baseOnHeight can be changed only through
            // setBaseOnHeight.
            aspectRatio = ta.getFloat(R.styleable.AspectRatioFrameLayout_aspectRatio, 16f / 9f);
            ta.recycle();
        }
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setBaseOnHeight(boolean baseOnHeight) {
        if (this.baseOnHeight != baseOnHeight) {
            this.baseOnHeight = baseOnHeight;
            requestLayout();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This guard also prevents dividing by zero in the width-based branch.
        if (aspectRatio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (baseOnHeight) {
            // 高度固定，按比例算宽度
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Example: a height of 720 at 16:9 asks for a width of 1280. If the parent bounds the
            // width to 1000, the width becomes 1000 while the height stays 720, so the ratio is
            // not kept in that case.
            if (heightMode != MeasureSpec.UNSPECIFIED && heightSize > 0) {
                int desiredWidth = Math.round(heightSize * aspectRatio);
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                if (widthMode != MeasureSpec.UNSPECIFIED && widthSize > 0) {
                    // 如果父给了具体宽度，则不要超出
                    desiredWidth = Math.min(desiredWidth, widthSize);
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // The height is unbounded or zero, so there is nothing to derive a width from.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // 宽度固定，按比例算高度
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (widthMode != MeasureSpec.UNSPECIFIED && widthSize > 0) {
                // Example: a 1280px width at 16:9 gives a height of round(720) = 720. Both are
                // forced EXACTLY whatever the parent's specs were, so a bounded width is kept too.
                int desiredHeight = Math.round(widthSize / aspectRatio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // The width is unbounded or zero, so the layout measures like a plain FrameLayout.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
