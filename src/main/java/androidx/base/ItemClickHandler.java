/*
 * Routes a dialog list's item click by tag; other tags are ignored. Tag 8 hands the chosen text of
 * ChooseSourceDialog to its listener and closes the dialog. Tag 7 casts the CastListDialog's video
 * to the tapped device in a coroutine on DlnaCastHelper.scope; each outcome is posted through
 * ToastUtils.handler before it touches the dialog, whose castJob and selectedDevice are the state
 * shared with its dismissal.
 */
package androidx.base;

import com.github.tvbox.osc.bean.CastDevice;
import com.github.tvbox.osc.bean.CastVideo;
import com.github.tvbox.osc.ui.dialog.CastListDialog;
import com.github.tvbox.osc.ui.widget.CastingOverlayView;
import com.github.tvbox.osc.ui.dialog.ChooseSourceDialog;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Item clicks of the dialogs' lists, told apart by tag. */
public final class ItemClickHandler {
    private final Object host;
    private final int tag;

    public ItemClickHandler(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    public void onItemClick(int position, Object item) {
        switch (tag) {
            case 8: {
                ChooseSourceDialog dialog = (ChooseSourceDialog) host;
                // Set first: onDismiss() runs and must not take this for "closed without a choice".
                dialog.confirmed = true;
                if (dialog.listener != null) {
                    // The listener gets both the row position and the row's text.
                    dialog.listener.onSelect(position, (String) item);
                }
                dialog.dismiss();
                break;
            }
            case 7: {
                CastListDialog dialog = (CastListDialog) host;
                // While a cast is in flight further taps do nothing, so one dialog sets up at most
                // one session at a time.
                if (dialog.castJob != null) {
                    return;
                }
                CastDevice device = (CastDevice) item;
                dialog.selectedDevice = device;
                dialog.deviceAdapter.selected = device;
                // Every row is redrawn so the old selection loses its mark and the new one gains
                // it.
                dialog.deviceAdapter.notifyItemRangeChanged(0, dialog.deviceAdapter.getItemCount());
                dialog.subtitleView.setText("正在投屏到 " + device.getName() + "…");
                CastVideo video = dialog.video;
                dialog.castJob = BuildersKt.launch(DlnaCastHelper.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                    try {
                        CastSession session = new CastSession(device);
                        session.setUri(video.getUri(), video.getName(), video.getSubtitle());
                        session.play();
                        // Seeking works in whole seconds, so 95500 ms becomes 95; a live stream or
                        // a zero position skips the seek.
                        if (video.getPositionMs() > 0 && !video.isLive()) {
                            session.seek(video.getPositionMs() / 1000);
                        }
                        ToastUtils.handler.post(() -> {
                            // If the dialog was closed while casting, the session is not handed to
                            // CastManager and nothing else changes.
                            if (dialog.dismissed) {
                                return;
                            }
                            CastManager.start(session);
                            // Cleared before dismiss: onDismiss() stops a cast whose job is still set.
                            dialog.castJob = null;
                            dialog.selectedDevice = null;
                            dialog.dismiss();
                            if (dialog.callback != null) {
                                dialog.callback.onCastStarted(device, video);
                            }
                        });
                    } catch (RuntimeException e) {
                        AppLog.e(DlnaCastHelper.TAG, e);
                        // Only runtime exceptions land here; the selection is reset and the dialog
                        // stays open with the error so another device can be tried.
                        ToastUtils.handler.post(() -> {
                            dialog.castJob = null;
                            dialog.selectedDevice = null;
                            dialog.deviceAdapter.selected = null;
                            dialog.showError("投屏失败" + CastingOverlayView.messageSuffix(e));
                        });
                    }
                    return Unit.INSTANCE;
                });
                break;
            }
            default:
                break;
        }
    }
}
