package androidx.base;

import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.ui.activity.TvSyncActivity;

/** A tapped list entry and a hand-typed one from the custom-push dialog both go to the TV. */
public final class SubscriptionListener implements BaseListAdapter.OnItemClickListener<Subscription>, TvPushCallback {
    public final TvSyncActivity activity;

    public SubscriptionListener(TvSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(Subscription item, int position) {
        // A tapped entry is pushed only once the activity is ready to connect. onPush has no such
        // check.
        if (activity.isReadyToConnect()) {
            activity.pushSubscription(item);
        }
    }

    @Override
    public void onPush(Subscription subscription) {
        activity.pushSubscription(subscription);
    }
}
