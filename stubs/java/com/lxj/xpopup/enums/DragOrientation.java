package com.lxj.xpopup.enums;

/** Stand-in for XPopup's DragOrientation (the library can't be had): the way a PositionPopupView is dragged off. */
public enum DragOrientation {
    DragToLeft, DragToRight, DragToUp, DragToBottom
}
