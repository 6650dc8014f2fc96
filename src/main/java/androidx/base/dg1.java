package androidx.base;

/** The app's event: a type and its payload (0 local playback ended, 14 battery with ac, 16 live subscription changed). */
public class dg1 {
    public final int a;
    public final Object b;

    public dg1(int type) {
        this(type, null);
    }

    public dg1(int type, Object payload) {
        this.a = type;
        this.b = payload;
    }
}
