package androidx.base;

/** The playback item shared by the players; local playback clears it. */
public class SharedPlayback {
    /**
     * Untyped; a reader must cast it to whatever type the writer stored.
     */
    public static Object item;
}
