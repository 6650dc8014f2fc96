/*
 * Time and speed go through PlayerSettings, while progress and mini go straight to their Hawk
 * keys; any other tag saves nothing, and nothing is redrawn here.
 */
package androidx.base;

import com.orhanobut.hawk.Hawk;

/** Saves one on-screen display flag: 20 time, 21 speed, 22 progress, 23 mini progress. */
public class ScreenDisplayToggle {
    public final int tag;

    public ScreenDisplayToggle(int tag) {
        this.tag = tag;
    }

    public void apply(boolean show) {
        switch (tag) {
            case 20:
                PlayerSettings.setShowTime(show);
                break;
            case 21:
                PlayerSettings.setShowSpeed(show);
                break;
            case 22:
                Hawk.put("player_screen_display_progress", show);
                break;
            case 23:
                Hawk.put("player_screen_display_mini", show);
                break;
        }
    }
}
