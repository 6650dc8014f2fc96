package androidx.base;

/** Loading state of the local player. */
public class uq1 {
    /** Waiting for the first frame. */
    public boolean a;
    /** When the wait started (ms since boot), -1 until known. */
    public long b = -1L;
}
