package androidx.base;

/** Cached poster placeholder states: a for the night variant, b for the day one, c the last variant. */
public final class kc1 {
    public static volatile jc1 a;
    public static volatile jc1 b;
    public static volatile boolean c;

    private kc1() {
    }
}
