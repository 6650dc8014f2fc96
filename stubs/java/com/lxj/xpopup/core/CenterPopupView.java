package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/** Stand-in for XPopup's CenterPopupView (the library can't be had): a card in the middle of the screen. */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams implLayoutParams() {
        // getPopupWidth(), or 85% of the screen by default, capped by getMaxWidth().
        int width = getPopupWidth() > 0 ? getPopupWidth()
                : (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        if (getMaxWidth() > 0) width = Math.min(width, getMaxWidth());
        return new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
}
