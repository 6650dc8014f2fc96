package androidx.base;

/** PlayerMenuView's click listener (the setting button goes through PlayerMenuView.handleMenuClick). */
public interface OnMenuClickListener {
    /**
     * onCast is called for button 0, onExpand for button 2.
     */
    void onCast();

    void onExpand();
}
