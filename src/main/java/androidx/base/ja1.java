package androidx.base;

/** A play session handed to an external player. */
public class ja1 {
    public boolean active;
    /** The external player. */
    public t60 b;
    /** The position when it was launched, the fallback when nothing better is known. */
    public long c;

    public boolean a() {
        return active;
    }

    public void b() {
        active = true;
    }

    public void c(long position) {
        c = position;
    }

    public void d() {
        active = false;
        b = null;
        c = 0;
    }

    public void e(t60 player) {
        b = player;
    }
}
