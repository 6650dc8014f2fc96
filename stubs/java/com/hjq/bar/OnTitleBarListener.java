package com.hjq.bar;

/** Stand-in for the TitleBar library's listener; b is the right-view click. */
public interface OnTitleBarListener {
    void onLeftClick(TitleBar titleBar);

    void b(TitleBar titleBar);
}
