package androidx.base;

/** The casting overlay's host. */
public interface OverlayListener {
    /**
     * userAction is true when the user closed the overlay.
     */
    void onClose(boolean userAction);

    void onPreviousEpisode();

    void onNextEpisode();

    void onFullscreen();
}
