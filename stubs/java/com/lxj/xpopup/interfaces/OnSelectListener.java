package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's OnSelectListener (the library can't be had): a tap on a list popup's item. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
