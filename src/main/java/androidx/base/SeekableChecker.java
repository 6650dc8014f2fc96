package androidx.base;

/**
 * Says whether the live stream can seek. LiveNewController reads the video view through its only
 * implementation, LiveActivityBridge, so it declares nothing.
 */
public interface SeekableChecker {
}
