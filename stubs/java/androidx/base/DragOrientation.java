package androidx.base;

/** Stand-in for XPopup's enums.DragOrientation (R8 moved it here): the way a PositionPopupView is dragged off. */
public enum DragOrientation {
    DragToLeft, DragToRight, DragToUp, DragToBottom
}
