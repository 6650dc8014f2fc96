package androidx.base;

import com.github.tvbox.osc.ui.activity.LiveActivity;
import com.github.tvbox.osc.ui.dialog.LiveSettingDialog;

/** The player menu's setting action: opens the live settings sheet. */
public class LiveSettingTask implements Runnable {
    private final LiveActivity activity;

    public LiveSettingTask(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A new dialog each time the menu action runs; nothing is kept between runs.
        new LiveSettingDialog(activity).show();
    }
}
