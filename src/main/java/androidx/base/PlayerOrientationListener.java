package androidx.base;

import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.github.tvbox.osc.ui.activity.LocalPlayActivity;

/** Turns the player with the device: a tilt past portrait or landscape rotates the screen. */
public class PlayerOrientationListener extends OrientationEventListener {
    public final LocalPlayActivity activity;
    /** The orientation now shown and the last one applied: 1 portrait, 2 landscape. */
    public int shown = Configuration.ORIENTATION_PORTRAIT;
    public int applied = Configuration.ORIENTATION_PORTRAIT;
    /** Shown and applied are in step with the screen. */
    public boolean synced;

    public PlayerOrientationListener(LocalPlayActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Stop listening. */
    public void stop() {
        disable();
    }

    /** Start listening, in step with the current orientation. */
    public void start(boolean landscape) {
        // Both fields start at the real orientation, so the first callback does not re-apply it.
        shown = applied = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        synced = true;
        // Without an orientation sensor the listener is never enabled, and the screen stays as it
        // is.
        if (canDetectOrientation()) enable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) return;
        // Only clear tilts count, so the screen does not flip back and forth near 45 degrees.
        int next;
        // Portrait lies within 20 degrees of 0 or 180, landscape within 20 of 90 or 270; readings
        // such as 45 or 130 are ignored.
        if (degrees >= 340 || degrees <= 20 || (degrees >= 160 && degrees <= 200)) {
            next = Configuration.ORIENTATION_PORTRAIT;
        } else if ((degrees >= 70 && degrees <= 110) || (degrees >= 250 && degrees <= 290)) {
            next = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        // Only a change from the shown orientation rotates the screen, so a steady tilt applies it
        // once.
        if (next == shown) return;
        shown = next;
        applied = next;
        LocalPlayActivity.applyOrientation(activity, next == Configuration.ORIENTATION_LANDSCAPE);
    }
}
