package androidx.base;

import com.github.tvbox.osc.bean.Subscription;

/** Rows of subscriptions: the name over the address. */
public final class SubscriptionAdapter extends BaseListAdapter<Subscription> {
    /**
     * Two lines per row. A null name or URL shows as the text "null".
     */
    @Override
    public CharSequence textOf(Subscription item) {
        return item.getName() + "\n" + item.getUrl();
    }
}
