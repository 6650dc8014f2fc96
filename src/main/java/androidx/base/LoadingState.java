package androidx.base;

/** Loading state of the local player. */
public class LoadingState {
    /** Waiting for the first frame. */
    public boolean waiting;
    /** When the wait started (ms since boot), -1 until known. */
    public long startMs = -1L;
}
