/*
 * A FlowLayout that guarantees its children margin layout params. Any child whose params are not
 * MarginLayoutParams gets a MarginLayoutParams copy just before FlowLayout measures.
 * checkLayoutParams also rejects other param types when children are added.
 */
package com.github.tvbox.osc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.view.flowlayout.FlowLayout;

public class SafeFlowLayout extends FlowLayout {

    public SafeFlowLayout(Context context) { super(context); }
    public SafeFlowLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public SafeFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    // Only MarginLayoutParams are accepted as child layout params
    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ensure each child has MarginLayoutParams before FlowLayout measures
        for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Null params are skipped; the copy keeps the width and height and sets every margin
            // to 0.
            if (lp != null && !(lp instanceof MarginLayoutParams)) {
                // A converted child already has margin params on the next measure pass, so each
                // child is converted at most once.
                child.setLayoutParams(new MarginLayoutParams(lp));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
