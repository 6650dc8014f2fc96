package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's OnInputConfirmListener (the library can't be had): the input popup's confirm. */
public interface OnInputConfirmListener {
    void onConfirm(String text);
}
