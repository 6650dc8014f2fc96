package androidx.base;

import android.view.OrientationEventListener;

import com.github.tvbox.osc.ui.activity.LocalPlayActivity;

/** Turns the player with the device: a tilt past portrait or landscape rotates the screen. */
public class s71 extends OrientationEventListener {
    public final LocalPlayActivity activity;
    /** The orientation now shown and the last one applied: 1 portrait, 2 landscape. */
    public int d = 1;
    public int f = 1;
    /** d and f are in step with the screen. */
    public boolean e;

    public s71(LocalPlayActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Stop listening. */
    public void a() {
        disable();
    }

    /** Start listening, in step with the current orientation. */
    public void b(boolean landscape) {
        d = f = landscape ? 2 : 1;
        e = true;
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
        if (next == d) return;
        d = next;
        f = next;
        LocalPlayActivity.applyOrientation(activity, next == 2);
    }
}
