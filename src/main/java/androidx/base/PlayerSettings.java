package androidx.base;

import com.orhanobut.hawk.Hawk;

/** Stored on-screen display flags of the player (time and speed; progress and mini are read from Hawk directly). */
public class PlayerSettings {
    /**
     * Defaults to false until set; ScreenDisplayToggle writes through these setters.
     */
    public static boolean isShowTime() {
        return Hawk.get("player_screen_display_time", false);
    }

    public static void setShowTime(boolean show) {
        Hawk.put("player_screen_display_time", show);
    }

    public static boolean isShowSpeed() {
        return Hawk.get("player_screen_display_speed", false);
    }

    public static void setShowSpeed(boolean show) {
        Hawk.put("player_screen_display_speed", show);
    }
}
