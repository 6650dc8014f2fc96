package androidx.base;

/** Cached poster placeholder states: night, day, and the variant last used. */
public final class PlaceholderCache {
    public static volatile PlaceholderState night;
    public static volatile PlaceholderState day;
    /**
     * volatile so values written on one thread are seen by others without locking.
     */
    public static volatile boolean variant;

    private PlaceholderCache() {
    }
}
