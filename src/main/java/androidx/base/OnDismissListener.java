package androidx.base;

/** Told by SwipeDownDismissLayout that the user swiped its content away. */
public interface OnDismissListener {
    /**
     * Called once the content has been swiped away.
     */
    void onDismiss();
}
