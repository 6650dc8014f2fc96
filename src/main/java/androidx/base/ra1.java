package androidx.base;

/** PlayerMenuView's click listener (the setting button goes through PlayerMenuView.handleMenuClick). */
public interface ra1 {
    void onCast();

    void onExpand();
}
