package androidx.base;

/** The player that shows the on-screen display items; ScreenDisplayDialog calls it after a toggle. */
public interface ScreenDisplayCallback {
    /**
     * Takes no arguments; implementations read the stored flags back themselves.
     */
    void onScreenDisplayChanged();
}
