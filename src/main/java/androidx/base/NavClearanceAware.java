package androidx.base;

/** A page that keeps its lists clear of the floating bottom bar: the clearance in px. */
public interface NavClearanceAware {
    /**
     * Called with the clearance in pixels, not dp.
     */
    void onNavClearance(int clearancePx);
}
