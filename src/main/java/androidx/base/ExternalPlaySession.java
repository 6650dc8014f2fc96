package androidx.base;

/** A play session handed to an external player. */
public class ExternalPlaySession {
    public boolean active;
    /** The external player. */
    public ExternalPlayer player;
    /** The position when it was launched, the fallback when nothing better is known. */
    public long position;

    public boolean isActive() {
        return active;
    }

    /**
     * This only marks the session active. The player and position are set separately.
     */
    public void start() {
        active = true;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Back to the state of a new session: inactive, with no player and position 0.
     */
    public void reset() {
        active = false;
        player = null;
        position = 0;
    }

    public void setPlayer(ExternalPlayer player) {
        this.player = player;
    }
}
