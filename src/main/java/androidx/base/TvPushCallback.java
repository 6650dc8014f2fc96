package androidx.base;

import com.github.tvbox.osc.bean.Subscription;

/** Receives the subscription typed into TvCustomPushDialog. */
public interface TvPushCallback {
    /**
     * SubscriptionListener pushes this straight away, without the ready-to-connect check.
     */
    void onPush(Subscription subscription);
}
