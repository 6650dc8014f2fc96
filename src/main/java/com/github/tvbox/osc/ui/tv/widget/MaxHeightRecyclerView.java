/*
 * A RecyclerView whose measured height is capped at maxHeightPx, which comes from the
 * mhrv_maxHeight XML attribute or defaults to 320dp. When the cap applies, onMeasure swaps the
 * parent's height spec for an AT_MOST spec, so the list can still shrink to fit fewer items.
 */
package com.github.tvbox.osc.ui.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;

/**
 * 这里其实就是只是多了一个 maxHeight 的属性而已
 */
public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * Height cap in pixels; zero or a negative value turns the cap off and leaves measuring to
     * RecyclerView.
     */
    public int maxHeightPx;

    public MaxHeightRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 320dp to pixels with the screen density, for example 640px at density 2.
        int defPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
            maxHeightPx = ta.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_mhrv_maxHeight, defPx);
            ta.recycle();
        } else {
            maxHeightPx = defPx;
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int mode = MeasureSpec.getMode(heightSpec);
        int size = MeasureSpec.getSize(heightSpec);
        // The cap applies when the parent leaves the height open or offers more than the cap, and
        // this holds even for EXACTLY specs. Example: an EXACTLY 1000 spec with a 640 cap becomes
        // AT_MOST 640.
        if (maxHeightPx > 0 && (mode == MeasureSpec.UNSPECIFIED || size > maxHeightPx)) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setMaxHeightPx(int maxHeightPx) {
        // Layout is requested only on a real change, so setting the same value costs nothing.
        if (maxHeightPx != this.maxHeightPx) {
            this.maxHeightPx = maxHeightPx;
            requestLayout();
        }
    }
    
}
