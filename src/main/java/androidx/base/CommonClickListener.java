/*
 * The tag picks the action: only 20 acts, finishing host as an Activity, and every other tag is
 * ignored.
 */
package androidx.base;

import android.app.Activity;
import android.view.View;

/** Tag 20: the title-bar back of TvSyncActivity. */
public final class CommonClickListener implements View.OnClickListener {
    public final Object host;
    public final int tag;

    public CommonClickListener(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        switch (tag) {
            case 20:
                ((Activity) host).finish();
                break;
        }
    }
}
