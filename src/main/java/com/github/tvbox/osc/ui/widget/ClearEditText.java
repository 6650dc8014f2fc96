/*
 * An EditText that shows a clear icon on its right side only while it has focus and holds text,
 * and empties the text when the icon is tapped. Focus changes and text changes both update the
 * icon through setClearIconVisible. The tap is detected from the x position of ACTION_UP.
 */
package com.github.tvbox.osc.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.tvbox.osc.R;

/**
 * 带清除按钮的 EditText
 *
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
     /**
      * The right compound drawable given in XML, or R.drawable.delete if there is none.
      */
     public final Drawable clearIcon;
     /**
      * Stored focus state, so text changed by code while unfocused does not show the icon.
      */
     public boolean focused;

    public ClearEditText(@NonNull Context context) {
        this(context, null);
    }

    public ClearEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right
        // drawable.
        Drawable icon = getCompoundDrawables()[2];
        if (icon == null) {
            icon = ContextCompat.getDrawable(getContext(), R.drawable.delete);
        }
        clearIcon = icon;
        // setCompoundDrawables uses the drawable's own bounds, so they must be set or the icon
        // would draw with zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 设置清除按钮图标的显示
     *
     * @param visible 是否显示
     */
    public void setClearIconVisible(boolean visible) {
        Drawable icon = visible ? clearIcon : null;
        // Only the right slot changes; the other three drawables are kept.
        setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                icon,
                getCompoundDrawables()[3]
        );
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from the start of the right padding, which holds the icon and
                // its spacing, to the inner edge of the plain right padding. Example: width 400,
                // total right padding 60 and right padding 10 give 340 < x < 390.
                if (event.getX() > (getWidth() - getTotalPaddingRight())
                        && event.getX() < (getWidth() - getPaddingRight())) {
                    setText("");
                }
            }
        }
        // The event still reaches EditText, so focus and cursor handling happen as usual, even
        // after clearing.
        return super.onTouchEvent(event);
    }

}
