/*
 * A runnable whose behaviour is chosen by the constructor's tag; only tag 26 acts, and every other
 * tag runs as a no-op.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.player.controller.LiveNewController;

/** Controller runnables; tag 26 is the live controller's auto-hide. */
public class ControllerRunnable implements Runnable {
    private final Object host;
    private final int tag;

    public ControllerRunnable(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void run() {
        if (tag == 26) {
            LiveNewController controller = (LiveNewController) host;
            controller.hide();
            // The progress container is hidden as well, and skipped when the controller has none.
            if (controller.progressContainer != null) controller.progressContainer.setVisibility(View.GONE);
        }
    }
}
