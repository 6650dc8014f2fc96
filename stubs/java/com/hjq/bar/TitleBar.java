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
 * in XML or from the field e, the right view's text from app:rightTitle or the field f.
 */
public class TitleBar extends FrameLayout {
    /** The title. */
    public TextView e;
    /** The right view. */
    public TextView f;
    /** The gravity of the right view's icon. */
    public int t = Gravity.START;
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
        e = addText(Gravity.CENTER, pad);
        e.setTypeface(Typeface.DEFAULT_BOLD);
        e.setClickable(false);
        f = addText(Gravity.END | Gravity.CENTER_VERTICAL, pad);
        if (attrs != null) {
            // Sorted ids, as obtainStyledAttributes needs: the framework's title, then the app's rightTitle.
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.title, com.github.tvbox.osc.R.attr.rightTitle});
            e.setText(a.getText(0));
            f.setText(a.getText(1));
            a.recycle();
        }
        leftView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick(this);
            }
        });
        f.setOnClickListener(v -> {
            if (listener != null) {
                listener.b(this);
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
        return f;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }
}
