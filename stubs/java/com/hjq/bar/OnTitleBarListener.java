package com.hjq.bar;

/** Stand-in for the TitleBar library's listener: clicks on the left and right views. */
public interface OnTitleBarListener {
    void onLeftClick(TitleBar titleBar);

    void onRightClick(TitleBar titleBar);
}
