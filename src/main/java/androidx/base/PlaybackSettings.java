package androidx.base;

/** Playback settings shared by the players; local playback resets them to these defaults. */
public class PlaybackSettings {
    public static int H = 1;
    public static boolean I;
    public static boolean L;
    public static int M = 1;
}
