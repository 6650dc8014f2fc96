package com.github.tvbox.osc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The description of the detail sheet: three lines at first, a tap shows all of it and back. */
public class ExpandableTextView extends AppCompatTextView {
    public static final int COLLAPSED_LINES = 3;
    public boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each tap toggles between collapsed and expanded.
        setOnClickListener(v -> setExpanded(!expanded));
    }

    /**
     * New content always starts collapsed, even when the previous text was expanded.
     */
    public void setContent(String content) {
        setText(content);
        setExpanded(false);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Integer.MAX_VALUE removes the line limit. The end ellipsis is set only while collapsed.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }
}
