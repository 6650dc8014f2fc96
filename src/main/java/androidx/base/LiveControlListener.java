package androidx.base;

/**
 * The live controller's play-state and source-step listener. LiveNewController reaches the activity
 * through its only implementation, LiveActivityBridge, so it declares nothing.
 */
public interface LiveControlListener {
}
