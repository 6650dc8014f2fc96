package androidx.base;

/** Battery state: level 0..100 and charging. */
public class ac {
    public final int a;
    public final boolean b;

    public ac(int level, boolean charging) {
        this.a = level;
        this.b = charging;
    }
}
