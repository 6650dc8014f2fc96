/*
 * Turns battery-changed broadcasts into a 0 to 100 percentage and a charging flag, and posts an
 * AppEvent with code 14 carrying a BatteryState on the default EventBus only when either value
 * differs from the last one.
 */
package com.github.tvbox.osc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.base.AppEvent;
import androidx.base.BatteryState;

import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class BatteryReceiver extends BroadcastReceiver {
    /**
     * Starts at -1, outside 0..100, so the first broadcast always posts.
     */
    public int batteryLevel = -1;
    public boolean charging;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent yields a null action, which fails the comparison.
        String action = (intent != null) ? intent.getAction() : null;
        if (Intrinsics.areEqual(action, Intent.ACTION_BATTERY_CHANGED)) {
            int rawLevel = intent.getIntExtra("level", -1);
            int rawScale = intent.getIntExtra("scale", -1);

            int level = 0;
            if (rawLevel >= 0 && rawScale > 0) {
                // Example: level 45 of scale 50 gives 90; a missing level or scale leaves 0.
                level = (rawLevel * 100 / rawScale);
                level = RangesKt.coerceIn(level, 0, 100);
            }

            // status 2 = charging, 5 = full (counts as charging only while plugged in)
            int status = intent.getIntExtra("status", -1);
            int plugged = intent.getIntExtra("plugged", 0);
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING)
                    || (plugged != 0 && status == BatteryManager.BATTERY_STATUS_FULL);

            // Unchanged repeats are dropped, so subscribers see only changes.
            if (level != batteryLevel || isCharging != charging) {
                batteryLevel = level;
                charging = isCharging;

                EventBus.getDefault().post(new AppEvent(14, new BatteryState(level, isCharging)));
            }
        }
    }
}
