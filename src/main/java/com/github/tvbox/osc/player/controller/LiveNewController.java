/*
 * Drives the on-screen controls of a live-TV player and turns player events into actions on the
 * hosting live activity. Playback and progress callbacks from the base controller decide whether
 * the seek bar is usable, and each progress tick rechecks this through the seekable checker.
 * Player-state changes switch the activity between full-screen and normal layouts, while
 * play-state changes clear or schedule retries, start loading timeouts or return from playback to
 * live. Horizontal flings step between the current channel's sources, and a double tap enters
 * landscape full screen. Each listener field must wrap a LiveActivityBridge, because every
 * callback casts it to reach the activity.
 */
package com.github.tvbox.osc.player.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.base.ClickUtils;
import androidx.base.ControllerRunnable;
import androidx.base.ErrorRetryListener;
import androidx.base.FullscreenChangeListener;
import androidx.base.LiveActivityBridge;
import androidx.base.LiveControlListener;
import androidx.base.ProgressSeekListener;
import androidx.base.SeekableChecker;
import androidx.base.ToastUtils;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.LiveActivity;
import com.orhanobut.hawk.Hawk;

import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class LiveNewController extends BaseController {

    public static final int ZERO_VALUE = 0;
    /**
     * Minimum horizontal travel, in pixels between the fling's start and end points, before a
     * fling counts as a source switch.
     */
    public final int flingDistance = 100;
    /**
     * Minimum absolute horizontal fling velocity needed, together with the travel distance, to
     * switch sources.
     */
    public final int flingVelocity = 10;
    /**
     * True only while the video is playing; it gates progress updates, the seek container and
     * fling handling.
     */
    public boolean seekEnabled = false;
    /**
     * When true, setProgress leaves the time labels and bar untouched; setSeekEnabled(false)
     * always clears it.
     */
    public boolean seekSuppressed = false;
    public View errorPanel;
    public TextView errorTitleView;
    public TextView errorSubtitleView;
    public View seekContainer;
    public SeekBar seekBar;
    public TextView currTimeView;
    public TextView totalTimeView;

    /**
     * Cast to LiveActivityBridge in onPlayStateChanged and onFling; while it is null, retries and
     * source switching are skipped.
     */
    public LiveControlListener listener = null;
    public FullscreenChangeListener fullscreenListener;
    public SeekableChecker seekableChecker;
    public View progressContainer;
    public TextView progressText;
    public ImageView progressIconBack;
    public ImageView progressIcon;

    /**
     * The hide runnable is replaced here so the base controller's auto-hide goes through
     * ControllerRunnable.
     */
    public LiveNewController(Context context) {
        super(context);
        hideRunnable = new ControllerRunnable(this, 26);
    }

    @Override
    public int getLayoutId() {
        return R.layout.player_live_control_view;
    }

    /**
     * Looks up every view by id and null-checks each one before using it, so a layout lacking the
     * error, seek or progress views still works.
     */
    @Override
    public final void initView() {
        super.initView();
        errorPanel = findViewById(R.id.live_error_panel);
        errorTitleView = findViewById(R.id.live_error_title);
        errorSubtitleView = findViewById(R.id.live_error_subtitle);
        TextView retry = findViewById(R.id.live_error_retry);
        if (retry != null) {
            retry.setOnClickListener(new ErrorRetryListener(this, 11));
        }

        seekContainer = findViewById(R.id.live_seek_container);
        seekBar = findViewById(R.id.live_seek_bar);
        currTimeView = findViewById(R.id.live_curr_time);
        totalTimeView = findViewById(R.id.live_total_time);
        progressContainer = findViewById(R.id.live_progress_container);
        progressText = findViewById(R.id.live_progress_text);
        progressIconBack = findViewById(R.id.live_progress_icon_back);
        progressIcon = findViewById(R.id.live_progress_icon);

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, 1));
        }
    }

    /**
     * Consumes back only in full screen with a live activity: orientation is reset to portrait
     * first, then full screen ends; otherwise false lets the caller handle back.
     */
    @Override
    public final boolean onBackPressed() {
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mControlWrapper.stopFullScreen();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        if (fullscreenListener != null) {
            if (playerState == VideoView.PLAYER_FULL_SCREEN) {
                LiveActivity activity = ((LiveActivityBridge) fullscreenListener).activity;
                if (activity.layoutState != null) {
                    activity.layoutState.mode = 2;
                    activity.layoutState.lastMode = 2;
                    activity.layoutState.changed = true;
                }
                activity.applyFullscreenLayout(true);
            } else if (playerState == VideoView.PLAYER_NORMAL) {
                LiveActivity activity = ((LiveActivityBridge) fullscreenListener).activity;
                if (activity.layoutState != null) {
                    activity.layoutState.mode = 1;
                    activity.layoutState.lastMode = 1;
                    activity.layoutState.changed = true;
                }
                activity.applyFullscreenLayout(false);
            }
        }
    }

    @Override
    public final void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        if (playState != VideoView.STATE_ERROR && playState != VideoView.STATE_IDLE && playState != VideoView.STATE_PREPARING) {
            if (playState != VideoView.STATE_PREPARED) {
                switch (playState) {
                    case VideoView.STATE_PLAYING:
                    case VideoView.STATE_BUFFERED:
                        refreshSeekable();
                        showController();
                        break;

                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        setSeekEnabled(false);
                        break;
                }
            } else {
                refreshSeekable();
            }
        } else {
            setSeekEnabled(false);
        }

        if (this.listener != null) {
            LiveActivity activity = ((LiveActivityBridge) this.listener).activity;
            Runnable delayedRetry = activity.delayedRetryRunnable;
            Runnable quickRetry = activity.quickRetryRunnable;
            Handler activityHandler = activity.mainHandler;
            switch (playState) {
                // Outside playback mode a loading timeout is armed as soon as preparing starts.
                case VideoView.STATE_PREPARING:
                    if (!activity.isPlayback) {
                        activity.startLoadingTimeout();
                    }
                    return;

                case VideoView.STATE_PREPARED:
                case VideoView.STATE_PLAYING:
                case VideoView.STATE_BUFFERED:
                    // Any state showing working media counts as a successful start: the error
                    // panel is hidden, both retry counters reset, and any pending retry is
                    // cancelled so it cannot restart a stream that is now playing.
                    LiveNewController controller = activity.controller;
                    if (controller != null) {
                        controller.hideErrorPanel();
                    }
                    activity.hasStarted = true;
                    activity.retryCount = 0;
                    activity.sourceRetryCount = 0;
                    activityHandler.removeCallbacks(quickRetry);
                    activityHandler.removeCallbacks(delayedRetry);
                    return;

                case VideoView.STATE_BUFFERING:
                    // Buffering arms the loading timeout only before the first successful start,
                    // so later stalls in a stream that is already running do not trigger it.
                    if (!activity.isPlayback && !activity.hasStarted) {
                        activity.startLoadingTimeout();
                    }
                    return;

                // Only error and completion reach the retry logic below; every other state has
                // already returned.
                case VideoView.STATE_ERROR:
                case VideoView.STATE_PLAYBACK_COMPLETED:
                    break;

                default:
                    return;
            }

            // Pending retries are cancelled before a new one is posted, so at most one retry stays
            // queued at a time.
            activityHandler.removeCallbacks(quickRetry);
            activityHandler.removeCallbacks(delayedRetry);
            // In playback mode nothing is retried; the activity goes back to live, and a toast is
            // shown only when the cause was an error.
            if (activity.isPlayback) {
                if (playState == VideoView.STATE_ERROR) {
                    ToastUtils.show(Toast.LENGTH_SHORT, "\u56de\u770b\u64ad\u653e\u5931\u8d25\uff0c\u5df2\u8fd4\u56de\u76f4\u64ad");
                }
                activity.backToLive();
                return;
            }
            // a connect timeout of 0 waits longer before retrying
            if (Hawk.get("live_connect_timeout", Integer.valueOf(4)).intValue() == 0) {
                activityHandler.postDelayed(delayedRetry, 30000L);
                return;
            }
            activityHandler.postDelayed(quickRetry, 3500L);
        }
    }

    @Override
    public final void setProgress(int duration, int position) {
        refreshSeekable();

        if (!seekEnabled || seekSuppressed) {
            return;
        }

        if (currTimeView != null) {
            currTimeView.setText(PlayerUtils.stringForTime(position));
        }

        if (totalTimeView != null) {
            totalTimeView.setText(PlayerUtils.stringForTime(duration));
        }

        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                // Position is scaled to the bar's maximum; for example, 30000 of 120000 ms with a
                // maximum of 1000 gives 250.
                seekBar.setProgress((int) (position * 1.0 / duration * seekBar.getMax()));
                int buffered = mControlWrapper != null ? mControlWrapper.getBufferedPercentage() : 0;
                // A buffered percentage of 95 or more fills the secondary bar to its maximum;
                // below that it is multiplied by 10, so 40 becomes 400.
                if (buffered >= 95) {
                    seekBar.setSecondaryProgress(seekBar.getMax());
                } else {
                    seekBar.setSecondaryProgress(buffered * 10);
                }
            } else {
                // A zero or unknown duration (as with many live streams) disables the bar rather
                // than dividing by zero.
                seekBar.setEnabled(false);
            }
        }

    }

    @Override
    public final void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (seekContainer != null) {
            if (isVisible) {
                if (seekEnabled && seekContainer.getVisibility() != VISIBLE) {
                    seekContainer.setVisibility(VISIBLE);
                    if (anim != null) {
                        seekContainer.startAnimation(anim);
                    }
                }
            } else if (seekContainer.getVisibility() == VISIBLE) {
                seekContainer.setVisibility(GONE);
                if (anim != null) {
                    seekContainer.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public final void updateProgressDisplay(int fromPos, int toPos, int duration) {
        if (progressContainer == null) {
            return;
        }

        if (progressIconBack != null && progressIcon != null) {
            // The forward icon shows when the new position is past fromPos, the back icon otherwise.
            if (toPos > fromPos) {
                progressIconBack.setVisibility(INVISIBLE);
                progressIcon.setVisibility(VISIBLE);
            } else {
                progressIconBack.setVisibility(VISIBLE);
                progressIcon.setVisibility(INVISIBLE);
            }
        }

        if (progressText != null) {
            progressText.setText(PlayerUtils.stringForTime(toPos) + " / " + PlayerUtils.stringForTime(duration));
        }

        // Message 1000 is sent now, and any pending 1001 is removed before a new one is queued one
        // second later, so repeated updates keep delaying it until the gesture pauses.
        handler.sendEmptyMessage(1000);
        handler.removeMessages(1001);
        handler.sendEmptyMessageDelayed(1001, 1000);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        if (!mIsLocked) {
            if (isInPlaybackState() && mControlWrapper != null && !ClickUtils.isFastClick(this, 500)) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); mControlWrapper.startFullScreen();
                } else if (mControlWrapper.isFullScreen()) {
                    mControlWrapper.stopFullScreen();
                } else {
                    mControlWrapper.togglePlay();
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (seekEnabled || downX >= ZERO_VALUE || this.listener == null) {
            return false;
        }

        float absX = Math.abs(velocityX);
        float absY = Math.abs(velocityY);
        // A mostly horizontal leftward fling steps back one source; for example, a start x of 500
        // and an end x of 350 gives 150, which exceeds 100. If the activity refuses a source
        // switch, the fling is still consumed.
        if (absX >= absY && (e1.getX() - e2.getX() > flingDistance) && (absX > flingVelocity)) {
            LiveActivity activity = ((LiveActivityBridge) this.listener).activity;
            if (!activity.canSwitchSource()) {
                return true;
            }
            activity.currentChannel.preSource();
            activity.playChannel(activity.currentGroupIndex, activity.currentChannelIndex, true, false);
            return true;
        }

        // The mirror case, a rightward fling of more than 100 pixels, moves to the next source
        // through the activity.
        if (absX >= absY && (e2.getX() - e1.getX() > flingDistance) && (absX > flingVelocity)) {
            ((LiveActivityBridge) this.listener).activity.switchToNextSource();
            return true;
        }

        return false;
    }

    public void setFullscreenChangeListener(FullscreenChangeListener listener) {
        this.fullscreenListener = listener;
    }

    public void setListener(LiveControlListener listener) {
        this.listener = listener;
    }

    public void setSeekableChecker(SeekableChecker checker) {
        this.seekableChecker = checker;
    }

    /**
     * Acts only when the value changes, so repeated calls from each progress tick do no work.
     * Enabling shows the seek container only if the controls are already showing, then shows them;
     * disabling hides the container and zeroes both bars so an old position is not shown next
     * time.
     */
    public final void setSeekEnabled(boolean enabled) {
        if (seekEnabled != enabled) {
            seekEnabled = enabled;
            setCanChangePosition(enabled);
            if (enabled) {
                if (seekContainer != null && mShowing) {
                    seekContainer.setVisibility(VISIBLE);
                }
                showController();
                return;
            }

            seekSuppressed = false;
            if (seekContainer != null) {
                seekContainer.setVisibility(GONE);
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }
        }

    }

    /**
     * The visibility check avoids needless relayouts, since this is called on every prepared,
     * playing or buffered state.
     */
    public final void hideErrorPanel() {
        if (errorPanel != null && errorPanel.getVisibility() != View.GONE) {
            errorPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Seeking is allowed only when a checker is set and the activity's video view exists and is
     * playing; without a checker it is always disabled.
     */
    public final void refreshSeekable() {
        boolean canSeek = false;
        if (seekableChecker != null) {
            VideoView videoView = ((LiveActivityBridge) seekableChecker).activity.videoView;
            canSeek = videoView != null && videoView.isPlaying();
        }
        setSeekEnabled(canSeek);
    }
}
