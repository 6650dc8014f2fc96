package androidx.base;

/**
 * Told of the live player's full-screen changes. LiveNewController reaches the activity through
 * its only implementation, LiveActivityBridge, so it declares nothing.
 */
public interface FullscreenChangeListener {
}
