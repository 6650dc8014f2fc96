package androidx.base;

/** Paging limits shared by the paged lists. */
public final class Paging {
    /** No list pages past this, whatever the source says. */
    public static final int MAX_PAGE = 200;

    /** How many items before the end of the list the next page is asked for. */
    public static int prefetchDistance(int spanCount) {
        // A span count below 1 counts as 1: 3 columns ask 12 items early, 0 asks 4.
        return Math.max(1, spanCount) * 4;
    }

    /** True when no page should be asked for: past the cap, or past a known last page. */
    public static boolean isPastEnd(int current, int last) {
        // last <= 0 means the last page is unknown and only the cap applies; page 201 is always
        // past the end.
        return current > MAX_PAGE || (last > 0 && current > last);
    }
}
