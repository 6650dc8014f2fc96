/*
 * One listener class serves every button of CastingOverlayView, and the tag chooses the action.
 * Transport commands go through send, which launches a coroutine on CastManager.scope so the
 * blocking SOAP call runs there; a RuntimeException becomes a log entry and a toast. Episode and
 * full-screen buttons are forwarded to the overlay's listener when one is set. Seeking and the
 * volume panel are handled by the overlay itself.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.widget.CastingOverlayView;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The casting overlay's buttons: 0 play/pause, 1 stop, 2 previous and 3 next episode, 4 volume
 * panel, 5 back and 6 forward 10 s, 7 full screen.
 */
public final class ClickListener implements View.OnClickListener {
    public final CastingOverlayView overlay;
    public final int tag;

    public ClickListener(CastingOverlayView overlay, int tag) {
        this.overlay = overlay;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        OverlayListener listener = overlay.listener;
        switch (tag) {
            case 0:
                // The overlay flips its paused flag and icon at once, before the renderer answers,
                // and stamps lastUpdateTime with the click time.
                overlay.paused = !overlay.paused;
                overlay.lastUpdateTime = System.currentTimeMillis();
                overlay.updatePlayPauseIcon();
                // The new state is captured in a local, so the coroutine sends what was chosen at
                // click time even if paused flips again before it runs.
                boolean pause = overlay.paused;
                send(session -> {
                    if (pause) {
                        session.pause();
                    } else {
                        session.play();
                    }
                });
                break;
            case 1:
                CastSession session = CastManager.session;
                // The session is cleared before Stop is sent, so the state updater's loop and
                // later send calls find no session; the captured session still gets Stop.
                CastManager.session = null;
                if (session != null) {
                    send(session, CastSession::stop);
                }
                overlay.close(true);
                break;
            case 2:
                if (listener != null) {
                    listener.onPreviousEpisode();
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onNextEpisode();
                }
                break;
            case 4:
                overlay.volumePanel.setVisibility(overlay.volumePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case 5:
                overlay.seekBy(-10);
                break;
            case 6:
                overlay.seekBy(10);
                break;
            default:
                if (listener != null) {
                    listener.onFullscreen();
                }
                break;
        }
    }

    public interface Action {
        void run(CastSession session);
    }

    /**
     * Does nothing when no session is current.
     */
    public static void send(Action action) {
        CastSession session = CastManager.session;
        if (session != null) {
            send(session, action);
        }
    }

    /** Runs a transport action off the main thread; a failure is told. */
    public static void send(CastSession session, Action action) {
        BuildersKt.launch(CastManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
            try {
                action.run(session);
            } catch (RuntimeException e) {
                AppLog.e(DlnaCastHelper.TAG, e);
                ToastUtils.showShort("投屏控制失败" + CastingOverlayView.messageSuffix(e));
            }
            return Unit.INSTANCE;
        });
    }
}
