/*
 * Controls the detail screen's player for DetailActivity, reading its videoView, vodInfo, episode
 * index and current episode, and calling back into it to change episodes. Every progress tick from
 * the player refreshes the on-screen clock, speed, time and mini bar and moves the danmaku view to
 * the same position and speed. Action buttons open the player sheets; the display sheet calls back
 * onScreenDisplayChanged, and the cast list calls back onCastStarted. While casting, an overlay
 * sits on the player with the local video paused, and closing the overlay resumes it. A finished
 * episode or the overlay's next button plays the next one.
 */
package com.github.tvbox.osc.player.controller;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.base.CastCallback;
import androidx.base.OverlayListener;
import androidx.base.PlayerSettings;
import androidx.base.ScreenDisplayCallback;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.CastDevice;
import com.github.tvbox.osc.bean.CastVideo;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.danmaku.TvDanmakuView;
import com.github.tvbox.osc.ui.activity.DetailActivity;
import com.github.tvbox.osc.ui.dialog.CastListDialog;
import com.github.tvbox.osc.ui.dialog.MpvPanelDialog;
import com.github.tvbox.osc.ui.dialog.PlayingControlDialog;
import com.github.tvbox.osc.ui.dialog.ScreenDisplayDialog;
import com.github.tvbox.osc.ui.dialog.SubsTipDialog;
import com.github.tvbox.osc.ui.dialog.VideoDetailDialog;
import com.github.tvbox.osc.ui.widget.CastingOverlayView;
import com.github.tvbox.osc.ui.widget.MiniProgressView;
import com.github.tvbox.osc.ui.widget.PlayerTitleView;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/** Controller of the detail screen's player: title, progress bar, the player sheets, the on-screen display and cast. */
public class VodController extends BaseController implements ScreenDisplayCallback, CastCallback, OverlayListener {
    public final DetailActivity activity;
    public PlayerTitleView titleView;
    public View actionBar;
    public TextView osdTime, osdSpeed, osdProgress;
    public MiniProgressView miniProgress;
    public CastingOverlayView castOverlay;
    public TvDanmakuView danmakuView;

    public VodController(DetailActivity activity) {
        super(activity);
        this.activity = activity;
        titleView = new PlayerTitleView(activity);
        addControlComponent(titleView, new VodControlView(activity), new GestureView(activity));
        hideRunnable = this::hide;
        // Applies the saved display settings at once; initView has found the text views by then,
        // and the null check covers a videoView not yet created.
        onScreenDisplayChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_vod_control_view;
    }

    @Override
    protected void initView() {
        super.initView();
        actionBar = findViewById(R.id.vod_actions);
        danmakuView = findViewById(R.id.vod_danmaku);
        osdTime = findViewById(R.id.vod_osd_time);
        osdSpeed = findViewById(R.id.vod_osd_speed);
        osdProgress = findViewById(R.id.vod_osd_progress);
        miniProgress = findViewById(R.id.vod_mini_progress);
        findViewById(R.id.vod_detail).setOnClickListener(v -> new VideoDetailDialog(activity, activity.vodInfo).show());
        findViewById(R.id.vod_control).setOnClickListener(v -> new PlayingControlDialog(activity, this, activity.videoView).show());
        findViewById(R.id.vod_mpv).setOnClickListener(v -> new MpvPanelDialog(activity, this, activity.videoView).show());
        findViewById(R.id.vod_display).setOnClickListener(v -> new ScreenDisplayDialog(activity, this).show());
        findViewById(R.id.vod_subs).setOnClickListener(v -> new SubsTipDialog(activity).show());
        findViewById(R.id.vod_cast).setOnClickListener(v -> showCast());
    }

    public void setTitle(String title) {
        titleView.setTitle(title);
    }

    /** Shows the on-screen display items the settings turn on, with their current values. */
    @Override
    public void onScreenDisplayChanged() {
        // Time and speed come from PlayerSettings, while progress and the mini bar are read
        // straight from Hawk with off as their default.
        osdTime.setVisibility(PlayerSettings.isShowTime() ? VISIBLE : GONE);
        osdSpeed.setVisibility(PlayerSettings.isShowSpeed() ? VISIBLE : GONE);
        osdProgress.setVisibility(Hawk.get("player_screen_display_progress", false) ? VISIBLE : GONE);
        miniProgress.setVisibility(Hawk.get("player_screen_display_mini", false) ? VISIBLE : GONE);
        MyVideoView videoView = activity.videoView;
        if (videoView != null) {
            // Fills the shown values now instead of waiting for the next tick, which only comes
            // while playing.
            setProgress((int) videoView.getDuration(), (int) videoView.getCurrentPosition());
        }
    }

    @Override
    protected void setProgress(int duration, int position) {
        super.setProgress(duration, position);
        // Runs on each progress tick, so the clock stays current to the minute while a video
        // plays.
        osdTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        // The speed is shown as a multiplier, e.g. 1.5 gives "1.5x".
        osdSpeed.setText(activity.videoView.getSpeed() + "x");
        osdProgress.setText(PlayerUtils.stringForTime(position) + " / " + PlayerUtils.stringForTime(duration));
        // The mini bar takes the raw millisecond values; invalidate redraws it with them.
        miniProgress.max = duration;
        miniProgress.progress = position;
        miniProgress.invalidate();
        // The danmaku run on the player's clock and speed.
        danmakuView.setSpeedFactor(activity.videoView.getSpeed());
        // Because the position is set on each tick, a seek or a speed change reaches the danmaku
        // at the next tick.
        danmakuView.setPosition(position);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        actionBar.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // The danmaku only move while the player is actually playing; pause, buffering and errors
        // stop them.
        danmakuView.setPlaying(playState == VideoView.STATE_PLAYING);
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            // The detail activity chooses the next episode, the same step as the cast overlay's
            // next button.
            activity.playNext();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isShowing()) {
            hide();
            return true;
        }
        return false;
    }

    /** Casts the playing episode from where it is now. */
    public void showCast() {
        VodInfo.Episode episode = activity.currentEpisode();
        // With no current episode there is nothing to cast, so the button does nothing.
        if (episode == null) return;
        MyVideoView videoView = activity.videoView;
        // The cast starts from the local position and carries the duration, taken when the button
        // is pressed.
        CastVideo video = new CastVideo(activity.vodInfo.name, episode.url, episode.name, false,
                videoView.getCurrentPosition(), videoView.getDuration());
        new CastListDialog(activity, video, this).show();
    }

    @Override
    public void onCastStarted(CastDevice device, CastVideo video) {
        // The local video is paused so it does not play alongside the cast device; onClose resumes
        // it.
        activity.videoView.pause();
        castOverlay = CastingOverlayView.show(activity.videoView, device, video, false, this);
    }

    @Override
    public void onCastStopped() {
    }

    @Override
    public void onClose(boolean userAction) {
        // Dropping the reference lets the closed overlay go; a new cast creates a new one.
        castOverlay = null;
        activity.videoView.resume();
    }

    @Override
    public void onPreviousEpisode() {
        // Moves one episode back from the current episodeIndex.
        activity.playEpisode(activity.episodeIndex - 1);
    }

    @Override
    public void onNextEpisode() {
        activity.playNext();
    }

    @Override
    public void onFullscreen() {
        // Toggles, so the overlay's one button both enters and leaves full screen.
        if (activity.videoView.isFullScreen()) {
            activity.videoView.stopFullScreen();
        } else {
            activity.videoView.startFullScreen();
        }
    }
}
