/*
 * A control bar laid over the video player while playback is cast to a TV. It shows title, status,
 * progress, volume and episode and seek buttons. The static show method puts it over an anchor
 * view and removes earlier overlays. It also registers the overlay with CastManager and makes sure
 * the state updater coroutine is running. onStatusUpdate then applies the TV's reported state,
 * with a 2-second guard after local actions so stale reports do not undo them. Seek calls update
 * the bar at once and send the command through the current CastSession, or queue it until one
 * exists. close resets CastManager, removes the view and notifies the listener once.
 */
package com.github.tvbox.osc.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.base.CastManager;
import androidx.base.CastSession;
import androidx.base.CastStateUpdater;
import androidx.base.CastStatus;
import androidx.base.ClickListener;
import androidx.base.OverlayListener;
import androidx.base.PendingAction;
import androidx.base.ProgressTicker;
import androidx.base.SeekCallback;
import androidx.base.SeekCommand;
import androidx.base.SeekListener;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.CastDevice;
import com.github.tvbox.osc.bean.CastVideo;

import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * 投屏时覆盖在播放器画面上的迷你控制条。
 */
public class CastingOverlayView extends FrameLayout {

    /**
     * Returns null when the anchor has no parent. Otherwise it returns the new overlay, already
     * attached and running its progress ticker.
     */
    public static CastingOverlayView show(View anchor, CastDevice device, CastVideo video, boolean small, OverlayListener listener) {
        ViewGroup host = (ViewGroup) anchor.getParent();
        if (host == null) return null;
        // 移除可能存在的旧浮层
        for (int i = host.getChildCount() - 1; i >= 0; i--) {
            View v = host.getChildAt(i);
            if (v instanceof CastingOverlayView) {
                CastingOverlayView old = (CastingOverlayView) v;
                // Releasing the old overlay stops its handler and resets CastManager. Its listener
                // is set to null first, so its onClose is never called when it is replaced this
                // way.
                if (!old.released) {
                    old.released = true;
                    old.handler.removeCallbacksAndMessages(null);
                    CastManager.reset();
                    old.listener = null;
                    ViewGroup oldHost = (ViewGroup) old.getParent();
                    if (oldHost != null) oldHost.removeView(old);
                }
            }
        }
        CastingOverlayView overlay = new CastingOverlayView(anchor.getContext());
        overlay.small = small;
        overlay.listener = listener;
        overlay.titleView.setText("正在投屏到 " + device.getName());
        overlay.subtitleView.setText("本机已暂停 · 电视端播放中");
        overlay.bindVideo(video);
        overlay.updatePlayPauseIcon();
        overlay.updateControls();
        overlay.refreshTimes();

        // The overlay is registered before the updater may start, so status updates have a target.
        CastManager.overlay = overlay;
        // 状态轮询协程未在运行时才重新启动
        Job job = CastManager.updaterJob;
        if (job == null || !job.isActive()) {
            CastManager.updaterJob = BuildersKt.launch(CastManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CastStateUpdater(null));
        }
        // Removing the ticker before posting it keeps only one pending tick, even if a second one
        // had already been queued.
        overlay.handler.removeCallbacks(overlay.progressUpdater);
        overlay.handler.postDelayed(overlay.progressUpdater, 500);

        // 悬浮在播放器容器(尽量与整个播放区域等大)上;若容器是 ConstraintLayout，约束到与播放器一致，才能占满大小。
        ViewGroup.LayoutParams lp;
        // Constraints need an anchor id; without one the overlay falls back to MATCH_PARENT over
        // the whole host.
        if (host instanceof ConstraintLayout && anchor.getId() != View.NO_ID) {
            ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            clp.startToStart = anchor.getId();
            clp.endToEnd = anchor.getId();
            clp.topToTop = anchor.getId();
            clp.bottomToBottom = anchor.getId();
            lp = clp;
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The overlay is added last and then raised with bringToFront and a 12dp elevation, so it
        // draws above the player and its siblings.
        host.addView(overlay, host.getChildCount(), lp);
        overlay.bringToFront();
        overlay.setElevation(12 * anchor.getResources().getDisplayMetrics().density);
        return overlay;
    }

    public static final int ZERO = 0;
    /**
     * Bound to the main looper, so the ticks it runs may touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final View header;
    public final TextView titleView;
    public final TextView subtitleView;
    public final View progressLayout;
    public final SeekBar progressBar;
    public final TextView currentTimeView;
    public final TextView totalTimeView;
    public final SeekBar volumeBar;
    public final View volumePanel;
    public final ImageView playPauseButton;
    public final ImageView stopButton;
    public final ImageView prevEpButton;
    public final ImageView nextEpButton;
    public final ImageView volumeButton;
    public final ImageView rewindButton;
    public final ImageView forwardButton;
    public final ImageView fullscreenButton;
    /**
     * Compact layout: hides the subtitle and volume controls and shows the fullscreen button.
     */
    public boolean small = false;
    public boolean paused = false;
    /**
     * Once true, setCompact, onStatusUpdate, seekTo and seekBy return at once, and reattaching
     * does not restart the ticker.
     */
    public boolean released = false;
    /**
     * While true, reported positions are ignored so they do not fight the user's dragging of the
     * progress bar.
     */
    public boolean seeking = false;
    public boolean live = false;
    public boolean seekable = false;
    /**
     * The position is in milliseconds, while durationSec and the TV's reported position are in
     * seconds.
     */
    public long positionMs = ZERO;
    public long durationSec = ZERO;
    /**
     * Time of the last local change; onStatusUpdate ignores pause state and position for 2 seconds
     * after it.
     */
    public long lastUpdateTime = ZERO;
    public final ProgressTicker progressUpdater = new ProgressTicker(this, 5);

    public OverlayListener listener;

    public CastingOverlayView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_casting_overlay, this, true);
        setClickable(true);
        setFocusable(true);

        header = findViewById(R.id.ll_header);
        titleView = findViewById(R.id.tv_overlay_title);
        subtitleView = findViewById(R.id.tv_overlay_subtitle);
        progressLayout = findViewById(R.id.ll_progress);
        progressBar = findViewById(R.id.seek_progress);
        currentTimeView = findViewById(R.id.tv_curr_time);
        totalTimeView = findViewById(R.id.tv_total_time);
        volumeBar = findViewById(R.id.seek_volume);
        volumePanel = findViewById(R.id.vol_panel);
        playPauseButton = findViewById(R.id.btn_play_pause);
        stopButton = findViewById(R.id.btn_overlay_stop);
        prevEpButton = findViewById(R.id.btn_prev_ep);
        nextEpButton = findViewById(R.id.btn_next_ep);
        volumeButton = findViewById(R.id.btn_volume);
        rewindButton = findViewById(R.id.btn_rewind);
        forwardButton = findViewById(R.id.btn_forward);
        fullscreenButton = findViewById(R.id.btn_fullscreen);

        // Each control gets a ClickListener with its own index; the progress and volume bars are
        // told apart the same way below.
        playPauseButton.setOnClickListener(new ClickListener(this, 0));
        stopButton.setOnClickListener(new ClickListener(this, 1));
        prevEpButton.setOnClickListener(new ClickListener(this, 2));
        nextEpButton.setOnClickListener(new ClickListener(this, 3));
        volumeButton.setOnClickListener(new ClickListener(this, 4));
        rewindButton.setOnClickListener(new ClickListener(this, 5));
        forwardButton.setOnClickListener(new ClickListener(this, 6));
        fullscreenButton.setOnClickListener(new ClickListener(this, 7));

        progressBar.setOnSeekBarChangeListener(new SeekListener(this, 0));
        volumeBar.setOnSeekBarChangeListener(new SeekListener(this, 1));
    }

    public static String messageSuffix(RuntimeException e) {
        // Returns either an empty string or the message after a full-width colon, ready to append
        // to a text.
        return e.getMessage() == null ? "" : "：" + e.getMessage();
    }

    /** 是否紧凑外形；仅影响外观 */
    public void setCompact(boolean compact) {
        // Does nothing when the overlay is released or the value is unchanged.
        if (released || this.small == compact) return;
        this.small = compact;
        updateControls();
    }


    /**
     * 按是否紧凑(small)、是否直播以及当前会话能否调节音量，调整各控件的显示。
     */
    public final void updateControls() {
        header.setVisibility(VISIBLE);
        subtitleView.setVisibility(small ? GONE : VISIBLE);
        fullscreenButton.setVisibility(small ? VISIBLE : GONE);
        prevEpButton.setVisibility(live ? GONE : VISIBLE);
        nextEpButton.setVisibility(live ? GONE : VISIBLE);
        progressLayout.setVisibility(live ? GONE : VISIBLE);
        setProgressEnabled(seekable);
        if (!small) {
            CastSession session = CastManager.session;
            // Volume control is offered only in the full layout and only when the session has a
            // renderingControl; otherwise the button and the panel are both hidden.
            if (session != null && session.renderingControl != null) {
                volumeButton.setVisibility(VISIBLE);
                return;
            }
        }
        volumeButton.setVisibility(GONE);
        volumePanel.setVisibility(GONE);
    }

    public final void updatePlayPauseIcon() {
        // The icon shows the action a tap will take: play while paused, pause while playing.
        int res = paused ? R.drawable.ic_play_24 : R.drawable.ic_pause_24;
        playPauseButton.setImageResource(res);
        if (!small) subtitleView.setText(paused ? "电视端已暂停" : "电视端播放中");
    }

    public final void refreshTimes() {
        long posSec = positionMs / 1000;
        currentTimeView.setText(formatTime(posSec));
        totalTimeView.setText(formatTime(durationSec));
        if (seekable && durationSec > 0) {
            // The product is computed as a long before dividing, so it is not cut to zero.
            // Example: a position of 90000ms, a duration of 600s and a bar max of 1000 give
            // 90000*1000/600000 = 150.
            progressBar.setProgress((int) (positionMs * progressBar.getMax() / (durationSec * 1000)));
        }
    }

    /** "mm:ss" 或 "h:mm:ss" */
    public static String formatTime(long sec) {
        // Negative input shows as zero. Examples: 3725 gives "1:02:05" and 125 gives "02:05".
        sec = Math.max(0, sec);
        long h = sec / 3600;
        long m = (sec % 3600) / 60;
        long s = sec % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    private void setProgressEnabled(boolean enabled) {
        progressBar.setEnabled(enabled);
        rewindButton.setEnabled(enabled);
        forwardButton.setEnabled(enabled);
        // Disabled controls are dimmed to 40% opacity as well as made inactive.
        progressBar.setAlpha(enabled ? 1f : 0.4f);
        rewindButton.setAlpha(enabled ? 1f : 0.4f);
        forwardButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public final void bindVideo(CastVideo video) {
        live = video.isLive();
        // The duration is cut to whole seconds, and a negative duration becomes 0. With a duration
        // of 0 the video is not seekable, though a later status may enable seeking.
        durationSec = Math.max(0, video.getDurationMs() / 1000);
        seekable = !live && durationSec > 0;
        positionMs = Math.max(0, video.getPositionMs());
        paused = false;
        // Stamping the time starts the 2-second guard, so the first status after binding cannot
        // overwrite the starting position.
        lastUpdateTime = System.currentTimeMillis();
    }

    /** 状态同步到画面 */
    public final void onStatusUpdate(CastStatus status) {
        String state = status.state;
        if (released) return;
        // 本地刚操作过的 2 秒内，不让电视端旧状态覆盖暂停状态和进度
        boolean protectPause = System.currentTimeMillis() - lastUpdateTime < 2000;
        if (!protectPause) {
            boolean wasPaused = paused;
            // Only the two paused states count as paused. Any other state, such as TRANSITIONING,
            // marks the video as playing.
            paused = "PAUSED_PLAYBACK".equalsIgnoreCase(state) || "PAUSED_RECORDING".equalsIgnoreCase(state);
            if (paused != wasPaused) updatePlayPauseIcon();
        }
        if (!small) subtitleView.setText("TRANSITIONING".equalsIgnoreCase(state) ? "电视端加载中…" : (paused ? "电视端已暂停" : "电视端播放中"));
        // The TV's duration, in seconds, replaces the local one. It can turn seeking on, but
        // nothing here turns it off again.
        if (!live && status.duration > 0) {
            durationSec = status.duration;
            if (!seekable) { seekable = true; setProgressEnabled(true); }
        }
        int vol = status.volume;
        // A position is taken only in playing or paused states, and never while the user drags or
        // during the guard window. It arrives in whole seconds and is turned into milliseconds.
        if (!seeking && ("PLAYING".equalsIgnoreCase(state)
                || "PAUSED_PLAYBACK".equalsIgnoreCase(state)
                || "PAUSED_RECORDING".equalsIgnoreCase(state)) && !protectPause) {
            positionMs = status.position * 1000L;
            refreshTimes();
        }
        // A negative volume means no value. While the volume panel is open the bar is left alone,
        // so the user's change is not overwritten. The value is capped at 100.
        if (vol >= 0 && volumePanel.getVisibility() != VISIBLE) {
            volumeBar.setProgress(Math.min(100, vol));
        }
    }

    public final void seekTo(long seconds) {
        if (released) return;
        // The bar moves at once and the guard window restarts, so the old position reported by the
        // TV does not pull it back before the seek is done.
        positionMs = 1000L * seconds;
        lastUpdateTime = System.currentTimeMillis();
        refreshTimes();
        SeekCallback callback = new SeekCallback(this, 0);
        CastSession session = CastManager.session;
        if (session == null) {
            // With no session yet, the seek is queued through runWhenSession instead of being
            // dropped.
            CastManager.runWhenSession(new PendingAction(callback, 4));
            return;
        }
        BuildersKt.launch(CastManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SeekCommand(session, seconds, callback, null));
    }

    public final void seekBy(long deltaSec) {
        if (released || !seekable) return;
        // Example: at 30s with a delta of -60 the target is max(0, -30) = 0. At 590s of a 600s
        // video with +30 the target is min(620, 600) = 600.
        seekTo(Math.max(0, Math.min(positionMs / 1000 + deltaSec, durationSec)));
    }

    public final void close(boolean userAction) {
        // 局部变量接住 listener 后再回调。
        CastManager.reset();
        OverlayListener callback = listener; listener = null;
        ViewGroup host = (ViewGroup) getParent();
        if (host != null) host.removeView(this);
        if (callback != null) callback.onClose(userAction);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!released) {
            // Reattaching restarts the ticker, which was dropped on detach.
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 500);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clears every pending message on this handler, the progress ticker included, so no ticks
        // run on a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
