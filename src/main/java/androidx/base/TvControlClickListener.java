/*
 * Routes clicks on the TV control screen by a tag fixed at construction, so one class serves
 * several views.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.activity.TvControlActivity;

/** Clicks on TvControlActivity: 0 the title-bar back, 1 the search button. */
public final class TvControlClickListener implements View.OnClickListener {
    public final TvControlActivity activity;
    public final int tag;

    public TvControlClickListener(TvControlActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        // A tag other than 0 or 1 falls through the switch and does nothing.
        switch (tag) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.submitSearch();
                break;
        }
    }
}
