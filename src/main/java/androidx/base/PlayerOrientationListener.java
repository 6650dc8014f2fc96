package androidx.base;

import android.view.OrientationEventListener;

import com.github.tvbox.osc.ui.activity.LocalPlayActivity;

/** Turns the player with the device: a tilt past portrait or landscape rotates the screen. */
public class PlayerOrientationListener extends OrientationEventListener {
    public final LocalPlayActivity activity;
    /** The orientation now shown and the last one applied: 1 portrait, 2 landscape. */
    public int shown = 1;
    public int applied = 1;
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
        shown = applied = landscape ? 2 : 1;
        synced = true;
        if (canDetectOrientation()) enable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) return;
        // Only clear tilts count, so the screen does not flip back and forth near 45 degrees.
        int next;
        if (degrees >= 340 || degrees <= 20 || (degrees >= 160 && degrees <= 200)) {
            next = 1;
        } else if ((degrees >= 70 && degrees <= 110) || (degrees >= 250 && degrees <= 290)) {
            next = 2;
        } else {
            return;
        }
        if (next == shown) return;
        shown = next;
        applied = next;
        LocalPlayActivity.applyOrientation(activity, next == 2);
    }
}
