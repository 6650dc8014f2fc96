/*
 * Switches TvSyncActivity's subscription list when a tab is picked. The tab's position is written
 * to the activity's currentType and the list is rebuilt from it.
 */
package androidx.base;

import com.github.tvbox.osc.ui.activity.TvSyncActivity;
import com.google.android.material.tabs.TabLayout;

/** Tab 0 lists config subscriptions, tab 1 live ones. */
public final class SubscriptionTabListener implements TabLayout.OnTabSelectedListener {
    public final TvSyncActivity activity;

    public SubscriptionTabListener(TvSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The position is used directly as the type value, so the tab order must match the type
        // values that updateList filters by.
        activity.currentType = tab.getPosition();
        activity.updateList();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
