package androidx.base;

import android.content.Context;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;

/**
 * Stand-in for the mpv native player (libmpv cannot be had here): it plays through Android's
 * MediaPlayer and only records the mpv-specific settings MyVideoView gives it.
 */
public class MpvPlayer extends AndroidMediaPlayer {
    public boolean hardwareDecoding = true;
    public int scaleType;

    public MpvPlayer(Context context) {
        super(context);
    }

    public void setHardwareDecoding(boolean hardwareDecoding) {
        this.hardwareDecoding = hardwareDecoding;
    }

    /** Takes a DKPlayer SCREEN_SCALE_* value. */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }
}
