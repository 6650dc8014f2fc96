package androidx.base;

/** A page that keeps its lists clear of the floating bottom bar: the clearance in px. */
public interface v80 {
    void a(int clearancePx);
}
