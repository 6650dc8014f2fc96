package androidx.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Broadcast receiver shared by several views; the tag says which one. */
public class BatteryIconReceiver extends BroadcastReceiver {
    public final Object target;
    public final int tag;

    public BatteryIconReceiver(Object target, int tag) {
        this.target = target;
        this.tag = tag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (tag == 0 && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // The battery icon is a level-list over the charge in percent.
            Drawable d = ((ImageView) target).getDrawable();
            int scale = intent.getIntExtra("scale", 100);
            // Percent of scale: level 45 with scale 50 sets 90. A zero or negative scale leaves
            // the icon unchanged.
            if (d != null && scale > 0) d.setLevel(intent.getIntExtra("level", 0) * 100 / scale);
        }
    }
}
