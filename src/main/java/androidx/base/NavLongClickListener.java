package androidx.base;

import android.view.View;

import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.ui.activity.MainActivity;

/** Long press on a bottom-bar item: tag 0 Home switches the source subscription, tag 1 Live the live one. */
public final class NavLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final int tag;

    public NavLongClickListener(MainActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only tag 1 means live; any other tag switches the VOD subscription. Returns true to
        // consume the long press.
        activity.switchSubscription(tag == 1 ? Subscription.TYPE_LIVE : Subscription.TYPE_VOD);
        return true;
    }
}
