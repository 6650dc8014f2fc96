package androidx.base;

/** The playback item shared by the players; local playback clears it. */
public class x50 {
    public static Object h;
}
