package com.github.tvbox.osc.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.tvbox.osc.R;
import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The popup chain end to end: CopyrightDialog shown over an activity, dismissed by its button or by back. */
@RunWith(RobolectricTestRunner.class)
public class CopyrightDialogTest {

    private AppCompatActivity startActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the activity and the dialog inflate with the app's
        // styles.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /**
     * dismissed is a one-element array so the anonymous subclass can record the onDismiss call.
     */
    private CopyrightDialog show(AppCompatActivity activity, boolean dismissOnBack, boolean[] dismissed) {
        CopyrightDialog dialog = new CopyrightDialog(activity) {
            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        };
        // popupInfo must be set before show, and isDismissOnBackPressed decides whether back
        // closes the popup.
        dialog.popupInfo = new XPopup.Builder(activity).popupInfo;
        dialog.popupInfo.isDismissOnBackPressed = dismissOnBack;
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void showsOverTheActivityAndItsButtonDismisses() {
        AppCompatActivity activity = startActivity();
        boolean[] dismissed = new boolean[1];
        CopyrightDialog dialog = show(activity, true, dismissed);

        assertTrue(dialog.isShow());
        // Shown means attached directly to the activity's decor view; after dismissal the parent
        // is null.
        assertSame(activity.getWindow().getDecorView(), dialog.getParent());
        View button = dialog.getPopupImplView().findViewById(R.id.button);
        assertTrue(button.isShown());
        assertEquals(activity.getString(R.string.copyright_ok), ((TextView) button).getText().toString());

        button.performClick();
        assertFalse(dialog.isShow());
        assertNull(dialog.getParent());
        assertTrue(dismissed[0]);
    }

    @Test
    public void backDismissesOnlyWhenTheConfigAllows() {
        AppCompatActivity activity = startActivity();
        boolean[] kept = new boolean[1];
        CopyrightDialog blocking = show(activity, false, kept);
        // With back-dismissal off, the popup takes the back press, so the activity does not
        // finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Consumed by the popup: it stays, and the activity does not finish.
        assertTrue(blocking.isShow());
        assertFalse(activity.isFinishing());
        // The first popup is closed with its button before the second is shown, so only one popup
        // handles the next back press.
        blocking.getPopupImplView().findViewById(R.id.button).performClick();

        boolean[] dismissed = new boolean[1];
        CopyrightDialog dialog = show(activity, true, dismissed);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(dialog.isShow());
        assertTrue(dismissed[0]);
        // The back press that closed the popup is not also passed on to finish the activity.
        assertFalse(activity.isFinishing());
    }
}
