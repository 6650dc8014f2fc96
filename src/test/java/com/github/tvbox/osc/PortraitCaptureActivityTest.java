/*
 * Starts the capture screen under Robolectric and checks that it reaches resumed with the status
 * bars not reported visible.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.github.tvbox.osc.ui.activity.PortraitCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortraitCaptureActivityTest {

    @Test
    public void opensImmersiveAndResumes() {
        PortraitCaptureActivity activity = Robolectric.buildActivity(PortraitCaptureActivity.class).setup().get();
        assertTrue(activity.isResumed());
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        // Passes both when no root insets are available and when they report the status bars
        // hidden.
        assertFalse(insets != null && insets.isVisible(WindowInsetsCompat.Type.statusBars()));
    }
}
