package androidx.base;

/** Decoder choice shared by the players. */
public class PlayerConfig {
    /** 1 = hardware decoding, 0 = software. */
    public static int hwDecode = 1;
    /**
     * Defaults to false on its own; setting hwDecode does not change this flag.
     */
    public static boolean softDecode;
}
