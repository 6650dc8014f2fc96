package com.github.tvbox.osc.player.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.github.tvbox.osc.R;

import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/** The app's base of the player controllers (live and local). */
public abstract class BaseController extends GestureVideoController {
    /** Auto-hide action, posted again each time the controller is shown. */
    public Runnable hideRunnable;
    /** Where a seek slide started, or -1 when the controller cannot seek. */
    public float downX = -1;
    public boolean canSeek = true;
    /**
     * The last state given to onPlayStateChanged.
     */
    public int playState;

    /** 1000 shows the seek overlay, 1001 hides it; other messages go to onHandlerMessage. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            View overlay = getProgressOverlay();
            // A null overlay sends 1000 and 1001 on to onHandlerMessage, so subclasses must ignore
            // them there.
            if (msg.what == 1000 && overlay != null) {
                overlay.setVisibility(VISIBLE);
            } else if (msg.what == 1001 && overlay != null) {
                overlay.setVisibility(GONE);
            } else {
                onHandlerMessage(msg);
            }
        }
    };

    public BaseController(Context context) {
        super(context);
    }

    /** The seek overlay that messages 1000/1001 show and hide. */
    public View getProgressOverlay() {
        return findViewById(R.id.live_progress_container);
    }

    /**
     * Subclasses get the messages not handled above, such as 1004 in LocalVideoController.
     */
    public void onHandlerMessage(Message msg) {
    }

    public void showController() {
        show();
        // Each show restarts the 5-second countdown. Without a hideRunnable the controller stays
        // shown.
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 5000);
        }
    }

    protected boolean isInPlaybackState() {
        // False while there is no control wrapper, and before playback starts or after it ends or
        // fails.
        return mControlWrapper != null && playState != VideoView.STATE_ERROR
                && playState != VideoView.STATE_IDLE && playState != VideoView.STATE_PREPARING
                && playState != VideoView.STATE_PREPARED && playState != VideoView.STATE_START_ABORT
                && playState != VideoView.STATE_PLAYBACK_COMPLETED;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        this.playState = playState;
        // progress ticks (setProgress) run while playing; the library stops them itself
        if (playState == VideoView.STATE_PLAYING) startProgress();
    }

    @Override
    public void setCanChangePosition(boolean canChangePosition) {
        super.setCanChangePosition(canChangePosition);
        canSeek = canChangePosition;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stores -1 so later code can tell that seeking is off.
        downX = canSeek ? e.getX() : -1;
        return super.onDown(e);
    }

    /** Called while sliding to seek: from the current position to the new one. */
    public void updateProgressDisplay(int fromPos, int toPos, int duration) {
    }

    @Override
    protected void slideToChangePosition(float deltaX) {
        super.slideToChangePosition(deltaX);
        // The same target as the library computes: a full-width slide moves two minutes.
        int duration = (int) mControlWrapper.getDuration();
        int current = (int) mControlWrapper.getCurrentPosition();
        // Sliding right (negative deltaX) moves forward. On a 1920-pixel-wide view, deltaX -960
        // gives +0.5 × 120000 = +60000 ms.
        int target = (int) (-deltaX / getMeasuredWidth() * 120000 + current);
        // The target is clamped to 0..duration.
        updateProgressDisplay(current, Math.max(0, Math.min(target, duration)), duration);
    }
}
