package androidx.base;

import com.github.tvbox.osc.ui.dialog.UpdatePromptDialog;
import com.orhanobut.hawk.Hawk;

/** The update prompt's state: o the dialog shown now, p a prompt is being shown. */
public final class nz0 {
    public static UpdatePromptDialog o;
    public static boolean p;

    /** On first run the prompt is due at once; later due times are set when it is closed. */
    public static void t() {
        if (!Hawk.contains("update_prompt_next_due_ms")) {
            Hawk.put("update_prompt_next_due_ms", System.currentTimeMillis());
        }
    }
}
