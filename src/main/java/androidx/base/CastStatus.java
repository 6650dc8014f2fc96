package androidx.base;

/** A renderer's state: TransportState, position and duration in seconds, volume 0..100 or -1 unknown. */
public final class CastStatus {
    public String state;
    public long position;
    public long duration;
    /**
     * Stays -1 when the renderer has no RenderingControl or reports no volume.
     */
    public int volume = -1;
}
