package androidx.base;

/** The app's event: a type and its payload (0 local playback ended, 14 battery with BatteryState, 16 live subscription changed). */
public class AppEvent {
    public final int type;
    /**
     * Null for types that carry none, as with the one-argument constructor.
     */
    public final Object payload;

    public AppEvent(int type) {
        this(type, null);
    }

    public AppEvent(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
