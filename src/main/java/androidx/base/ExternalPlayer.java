package androidx.base;

/** An external player: its type and name. -1 is the system chooser. */
public class ExternalPlayer {
    public final int type;

    public ExternalPlayer(int type) {
        this.type = type;
    }

    public static ExternalPlayer of(int type) {
        return new ExternalPlayer(type);
    }

    /**
     * Types 10 to 13 have fixed names. Any other type, -1 included, gets the generic name.
     */
    public String name() {
        switch (type) {
            case 10: return "MX Player";
            case 11: return "VLC";
            case 12: return "Kodi";
            case 13: return "Reex";
            default: return "外部播放器";
        }
    }

    /** The package of a given player type; null for the chooser. */
    public String packageName() {
        // Every type outside 10 to 13 gives null, not only the chooser's -1.
        switch (type) {
            case 10: return "com.mxtech.videoplayer.ad";
            case 11: return "org.videolan.vlc";
            case 12: return "org.xbmc.kodi";
            case 13: return "com.reex.player";
            default: return null;
        }
    }
}
