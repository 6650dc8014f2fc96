/*
 * Handles the live player's error-panel clicks: for tag 11 it hides the panel, reaches
 * LiveActivity through the controller's LiveActivityBridge listener, zeroes both retry counters
 * and replays the current group and channel.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.player.controller.LiveNewController;
import com.github.tvbox.osc.ui.activity.LiveActivity;

/** Error-panel buttons; tag 11 is the live retry: replay the channel with fresh retry counters. */
public class ErrorRetryListener implements View.OnClickListener {
    private final Object host;
    private final int tag;

    public ErrorRetryListener(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        if (tag == 11) {
            LiveNewController controller = (LiveNewController) host;
            controller.hideErrorPanel();
            // Without a listener there is no activity to replay on, so only the panel hides.
            if (controller.listener == null) return;
            LiveActivity activity = ((LiveActivityBridge) controller.listener).activity;
            activity.retryCount = 0;
            activity.sourceRetryCount = 0;
            activity.playChannel(activity.currentGroupIndex, activity.currentChannelIndex, true, false);
        }
    }
}
