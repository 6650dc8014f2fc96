package androidx.base;

import com.github.tvbox.osc.bean.CastDevice;
import com.github.tvbox.osc.bean.CastVideo;

/** The cast dialog's host: told when a cast starts (then it shows the overlay) or stops half-way. */
public interface CastCallback {
    void onCastStarted(CastDevice device, CastVideo video);

    void onCastStopped();
}
