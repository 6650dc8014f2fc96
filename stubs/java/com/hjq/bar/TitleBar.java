package com.hjq.bar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the TitleBar library (com.hjq.bar), which can't be had: a bar with a back view on the
 * left, the title in the middle and a text button on the right. The title comes from android:title
 * in XML or from titleView, the right view's text from app:rightTitle or rightView.
 */
public class TitleBar extends FrameLayout {
    /** The title. */
    public TextView titleView;
    /** The right view. */
    public TextView rightView;
    /** The gravity of the right view's icon. */
    public int rightIconGravity = Gravity.START;
    public final TextView leftView;
    public OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        leftView = addText(Gravity.START | Gravity.CENTER_VERTICAL, pad);
        leftView.setText("‹ 返回");
        leftView.setVisibility(GONE);
        titleView = addText(Gravity.CENTER, pad);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setClickable(false);
        rightView = addText(Gravity.END | Gravity.CENTER_VERTICAL, pad);
        if (attrs != null) {
            // Sorted ids, as obtainStyledAttributes needs: the framework's title, then the app's rightTitle.
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.title, com.github.tvbox.osc.R.attr.rightTitle});
            titleView.setText(a.getText(0));
            rightView.setText(a.getText(1));
            a.recycle();
        }
        leftView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick(this);
            }
        });
        rightView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick(this);
            }
        });
        setMinimumHeight(Math.round(48 * getResources().getDisplayMetrics().density));
    }

    private TextView addText(int gravity, int pad) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, 0, pad, 0);
        view.setClickable(true);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }
}
