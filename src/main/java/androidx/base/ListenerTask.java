package androidx.base;

import com.github.tvbox.osc.bean.CastDevice;

/** Tag 3: hands the devices already known in this round to a new listener. */
public final class ListenerTask implements Runnable {
    public final DeviceListener listener;
    public final int tag;

    public ListenerTask(DeviceListener listener, int tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Devices cached before this listener joined are replayed to it, one call each.
        for (CastDevice device : DlnaCastHelper.cachedDevices.values()) {
            listener.onDeviceFound(device);
        }
    }
}
