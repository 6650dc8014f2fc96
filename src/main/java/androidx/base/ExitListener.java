package androidx.base;

/** Called by AppDisabledDialog's exit button. */
public interface ExitListener {
    /**
     * What exiting does is up to the implementation.
     */
    void onExit();
}
