package androidx.base;

import com.github.tvbox.osc.ui.dialog.UpdatePromptDialog;
import com.orhanobut.hawk.Hawk;

/** The update prompt's state: the dialog shown now, and whether a prompt is being shown. */
public final class UpdatePromptState {
    public static UpdatePromptDialog dialog;
    public static boolean showing;

    /** On first run the prompt is due at once; later due times are set when it is closed. */
    public static void initDueTime() {
        // Only a missing key is written. An existing due time is never overwritten here.
        if (!Hawk.contains("update_prompt_next_due_ms")) {
            Hawk.put("update_prompt_next_due_ms", System.currentTimeMillis());
        }
    }
}
