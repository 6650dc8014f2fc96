package androidx.base;

import com.github.tvbox.osc.ui.widget.CastingOverlayView;

/** Tag 0: the overlay's seek result; a failure is told and ends the protection of the local position. */
public final class SeekCallback {
    public final CastingOverlayView overlay;
    public final int tag;

    public SeekCallback(CastingOverlayView overlay, int tag) {
        this.overlay = overlay;
        this.tag = tag;
    }

    public void onResult(RuntimeException error) {
        // Success does nothing, and a released overlay shows nothing.
        if (error != null && !overlay.released) {
            ToastUtils.showShort("跳转失败" + CastingOverlayView.messageSuffix(error));
            // Zeroing lastUpdateTime lets the next poll overwrite the local position.
            overlay.lastUpdateTime = 0;
        }
    }
}
