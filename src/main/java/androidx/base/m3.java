package androidx.base;

import com.github.tvbox.osc.ui.activity.LiveActivity;
import com.github.tvbox.osc.ui.dialog.LiveSettingDialog;

/** The player menu's setting action: opens the live settings sheet. */
public class m3 implements Runnable {
    private final LiveActivity activity;

    public m3(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new LiveSettingDialog(activity).q();
    }
}
