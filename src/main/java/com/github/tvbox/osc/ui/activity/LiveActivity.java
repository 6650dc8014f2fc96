/*
 * Live-TV screen: loads the subscription's channel groups on a background thread, plays a channel,
 * and follows its programme guide. playChannel and play are the single path into playback, and
 * live starts, source switches, retries and catch-up all go through them. Retries are timed by
 * main-thread runnables, each cancelled before every new play, and counted by retryCount and
 * sourceRetryCount. isPlayback marks catch-up, which blocks source switching, retries and the
 * loading timeout. LiveActivityBridge passes the controller's and the menu's events back into
 * these methods.
 */
package com.github.tvbox.osc.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.base.CastCallback;
import androidx.base.GsonHolder;
import androidx.base.LiveActivityBridge;
import androidx.base.OverlayListener;
import androidx.base.PlayerHelper;
import androidx.base.ToastUtils;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.bean.CastDevice;
import com.github.tvbox.osc.bean.CastVideo;
import com.github.tvbox.osc.bean.Epg;
import com.github.tvbox.osc.bean.EpgData;
import com.github.tvbox.osc.bean.LiveChannelGroup;
import com.github.tvbox.osc.bean.LiveChannelItem;
import com.github.tvbox.osc.glide.TvboxGlideCallFactory;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.controller.LiveNewController;
import com.github.tvbox.osc.ui.dialog.CastListDialog;
import com.github.tvbox.osc.ui.widget.CastingOverlayView;
import com.github.tvbox.osc.ui.widget.PlayerMenuView;
import com.orhanobut.hawk.Hawk;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The live-TV screen: the live subscription's (Hawk "live_url") groups and channels, the player with
 * LiveNewController, the playing channel's programme guide (live_epg_url with {name} and {date}), and
 * catch-up of past programmes (the channel URL with playseek=start-end).
 */
public class LiveActivity extends BaseActivity {
    /** The player's layout mode: 1 normal, 2 full screen; changed until the layout follows it. */
    public static class LayoutState {
        /**
         * mode and lastMode use the values in the class comment; changed is cleared by
         * applyFullscreenLayout once the layout has followed.
         */
        public int mode = 1;
        public int lastMode = 1;
        public boolean changed;
    }

    public final LayoutState layoutState = new LayoutState();
    /**
     * Runs every retry and timeout on the main thread; onDestroy clears all of them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MyVideoView videoView;
    public LiveNewController controller;
    public PlayerMenuView menuView;
    public LiveActivityBridge bridge;
    public ListView groupList;
    public ListView channelList;
    public ListView epgList;
    public TextView epgInfo;
    public View lists;
    public CastingOverlayView castOverlay;

    /**
     * Shared by index with the three lists: the group list's rows, and the channel list's rows for
     * the shown group.
     */
    public final List<LiveChannelGroup> groups = new ArrayList<>();
    public LiveChannelItem currentChannel;
    /**
     * currentGroupIndex and currentChannelIndex locate the playing channel; -1 until the first
     * play.
     */
    public int currentGroupIndex = -1;
    public int currentChannelIndex = -1;
    /**
     * Group whose channels the channel list shows, which can differ from the playing group.
     */
    public int shownGroupIndex;
    public Epg epg;
    /**
     * True only while a catch-up programme plays; play() reads it to set the seek checker.
     */
    public boolean isPlayback;
    /**
     * Cleared by each play(); while it stays false, onLoadingTimeout treats the stream as stuck.
     */
    public boolean hasStarted;
    /**
     * Replays of the current source since it was chosen; retry allows two before moving on.
     */
    public int retryCount;
    /**
     * Sources tried after the first one; it stops at one less than the channel's source count.
     */
    public int sourceRetryCount;

    // two objects, so the controller can cancel each on its own
    public final Runnable quickRetryRunnable = () -> retry();
    public final Runnable delayedRetryRunnable = () -> retry();
    /**
     * A single instance, so startLoadingTimeout and play can remove the pending timeout before it
     * runs.
     */
    public final Runnable loadingTimeoutRunnable = () -> onLoadingTimeout();

    @Override
    public int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    public boolean keepScreenOn() {
        return true;
    }

    @Override
    public void init() {
        videoView = findViewById(R.id.live_video_view);
        groupList = findViewById(R.id.live_groups);
        channelList = findViewById(R.id.live_channels);
        epgList = findViewById(R.id.live_epg);
        epgInfo = findViewById(R.id.live_epg_info);
        lists = findViewById(R.id.live_lists);

        bridge = new LiveActivityBridge(this);
        controller = new LiveNewController(this);
        controller.setListener(bridge);
        controller.setFullscreenChangeListener(bridge);
        // a live stream starts unseekable, so flings switch sources
        controller.setCanChangePosition(false);
        menuView = new PlayerMenuView(this);
        menuView.setOnPlayerMenuClickListener(bridge);
        controller.addControlComponent(menuView);
        videoView.setVideoController(controller);
        // The live player choice is "live_player_type" 1 or not; the default -1 gives false.
        PlayerHelper.setupPlayer(videoView, Hawk.get("live_player_type", -1) == 1, MyVideoView.DEFAULT_RENDER_TYPE);
        videoView.setScreenScaleType(Hawk.get("live_scale", 0));

        groupList.setOnItemClickListener((parent, view, position, id) -> showGroup(position));
        // Uses shownGroupIndex, so tapping a row plays from the group on screen, not the playing
        // one.
        channelList.setOnItemClickListener((parent, view, position, id) -> playChannel(shownGroupIndex, position, false, false));
        // The row position indexes epg.getList(), the same list that showEpg turned into rows.
        epgList.setOnItemClickListener((parent, view, position, id) -> onProgrammeClick(epg.getList().get(position)));
        loadChannels();
    }

    /** Fetches and parses the live subscription off the main thread, then plays the first channel. */
    public void loadChannels() {
        String url = Hawk.get("live_url", "");
        if (url.isEmpty()) {
            epgInfo.setText("未设置直播订阅");
            return;
        }
        epgInfo.setText("正在加载频道…");
        new Thread(() -> {
            List<LiveChannelGroup> loaded = null;
            // Any failure, including a non-success status, leaves loaded null, and that becomes
            // the failure message on the UI thread.
            try (Response response = TvboxGlideCallFactory.currentClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) loaded = LiveChannelItem.parse(response.body().string());
            } catch (Exception ignored) {
            }
            List<LiveChannelGroup> result = loaded;
            runOnUiThread(() -> onChannelsLoaded(result));
        }).start();
    }

    void onChannelsLoaded(List<LiveChannelGroup> loaded) {
        // Results that arrive after the screen started finishing are ignored.
        if (isFinishing()) return;
        if (loaded == null || loaded.isEmpty()) {
            epgInfo.setText("直播订阅加载失败");
            ToastUtils.showShort("直播订阅加载失败");
            return;
        }
        groups.clear();
        groups.addAll(loaded);
        List<String> names = new ArrayList<>();
        for (LiveChannelGroup group : groups) names.add(group.name);
        groupList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, names));
        // Starts on the first group and its first channel, with the source and counters reset.
        showGroup(0);
        playChannel(0, 0, false, false);
    }

    public void showGroup(int index) {
        shownGroupIndex = index;
        groupList.setItemChecked(index, true);
        List<String> names = new ArrayList<>();
        for (LiveChannelItem item : groups.get(index).channels) names.add(item.name);
        channelList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, names));
        channelList.clearChoices();
        // The playing channel is checked only when its own group is shown.
        if (index == currentGroupIndex) channelList.setItemChecked(currentChannelIndex, true);
    }

    /**
     * Plays a channel live. keepSource keeps the channel's chosen source (else its first); isRetry
     * keeps the retry counters (else they start again).
     */
    public void playChannel(int group, int channel, boolean keepSource, boolean isRetry) {
        // Throws if the indexes are out of range; callers pass indexes taken from groups.
        LiveChannelItem item = groups.get(group).channels.get(channel);
        // Identity test: a retry or source switch on the same channel keeps its guide and only
        // redraws it.
        boolean newChannel = item != currentChannel;
        if (!keepSource) item.sourceIndex = 0;
        currentGroupIndex = group;
        currentChannelIndex = channel;
        currentChannel = item;
        // A new user action starts the counters at zero; retry passes isRetry so the counts carry
        // on.
        if (!isRetry) {
            retryCount = 0;
            sourceRetryCount = 0;
        }
        isPlayback = false;
        if (shownGroupIndex == group) channelList.setItemChecked(channel, true);
        play(item.getUrl());
        if (newChannel) loadEpg(item); else showEpg();
    }

    void play(String url) {
        // Every pending retry and timeout belongs to the previous stream, so each is removed
        // before the new one opens.
        mainHandler.removeCallbacks(quickRetryRunnable);
        mainHandler.removeCallbacks(delayedRetryRunnable);
        mainHandler.removeCallbacks(loadingTimeoutRunnable);
        hasStarted = false;
        controller.hideErrorPanel();
        // only a catch-up can seek; a playing live stream keeps flings for switching sources
        controller.setSeekableChecker(isPlayback ? bridge : null);
        videoView.openUrl(null, url, null);
    }

    public boolean canSwitchSource() {
        // Needs at least two sources and no catch-up running.
        return currentChannel != null && currentChannel.getSourceCount() > 1 && !isPlayback;
    }

    public void switchToNextSource() {
        if (!canSwitchSource()) return;
        currentChannel.nextSource();
        // isRetry is false here, so a manual switch restarts the retry counters.
        playChannel(currentGroupIndex, currentChannelIndex, true, false);
    }

    /** Waits live_connect_timeout seconds (default 4) for the stream to start; 0 leaves it to the player. */
    public void startLoadingTimeout() {
        mainHandler.removeCallbacks(loadingTimeoutRunnable);
        int seconds = Hawk.get("live_connect_timeout", 4);
        // Multiplying by 1000L keeps the product a long: the default 4 gives 4000 ms.
        if (seconds > 0) mainHandler.postDelayed(loadingTimeoutRunnable, seconds * 1000L);
    }

    void onLoadingTimeout() {
        // Nothing is done once the stream has started or during catch-up.
        if (hasStarted || isPlayback) return;
        videoView.release();
        retry();
    }

    /** Replays the source twice, then tries each other source, then shows the error panel. */
    public void retry() {
        if (currentChannel == null || isPlayback) return;
        // With three sources, failures 1–2 replay source 1, the third moves to source 2, 4–5
        // replay it, the sixth moves to source 3, 7–8 replay it, and the ninth shows the error
        // panel.
        if (retryCount < 2) {
            retryCount++;
        } else if (sourceRetryCount < currentChannel.getSourceCount() - 1) {
            sourceRetryCount++;
            retryCount = 0;
            // retryCount returns to 0 so the new source also gets two replays.
            currentChannel.nextSource();
        } else {
            videoView.release();
            controller.errorTitleView.setText("播放失败");
            // sourceIndex is 0-based, so the message numbers lines from 1.
            controller.errorSubtitleView.setText(currentChannel.name + " 线路" + (currentChannel.sourceIndex + 1) + "无法播放");
            controller.errorPanel.setVisibility(View.VISIBLE);
            return;
        }
        // keepSource keeps the source nextSource chose, and isRetry keeps the counts.
        playChannel(currentGroupIndex, currentChannelIndex, true, true);
    }

    /** Loads today's programmes of the channel from live_epg_url, off the main thread. */
    void loadEpg(LiveChannelItem item) {
        // An empty guide is shown at once, so the previous channel's programmes never stay on
        // screen while this one loads.
        epg = Epg.empty(item.name);
        showEpg();
        String template = Hawk.get("live_epg_url", "");
        if (template == null || template.isEmpty()) return;
        new Thread(() -> {
            Epg loaded = null;
            try {
                // The name is form-encoded, so "CCTV 1" goes in as "CCTV+1"; {date} becomes
                // Epg.todayDate().
                String url = template.replace("{name}", URLEncoder.encode(item.name, "UTF-8")).replace("{date}", Epg.todayDate());
                try (Response response = TvboxGlideCallFactory.currentClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) loaded = GsonHolder.gson.fromJson(response.body().string(), Epg.class);
                }
                if (loaded != null) {
                    // bindTimes and markCurrentSelected run on the background thread, before the
                    // guide reaches the UI.
                    loaded.bindTimes();
                    loaded.markCurrentSelected();
                }
            } catch (Exception ignored) {
            }
            Epg result = loaded;
            runOnUiThread(() -> {
                // a guide that arrives after the channel changed is dropped
                if (result != null && item == currentChannel) {
                    epg = result;
                    showEpg();
                }
            });
        }).start();
    }

    void showEpg() {
        List<String> rows = new ArrayList<>();
        for (EpgData data : epg.getList()) rows.add(data.format());
        epgList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, rows));
        // A negative index means no programme is current, so no row is checked.
        int current = epg.getCurrentIndex();
        if (current >= 0) epgList.setItemChecked(current, true);
        String name = currentChannel != null ? currentChannel.name : "";
        if (epg.isEmpty()) {
            epgInfo.setText(name + "  暂无节目单");
        } else {
            // The info line has two rows: the current programme, then the next one.
            epgInfo.setText(name + "  当前：" + epg.getCurrent().format() + "\n下一个：" + epg.getNext().format());
        }
    }

    void onProgrammeClick(EpgData data) {
        // Tapping the programme in range only matters during catch-up, where it goes back to live.
        if (data.isInRange()) {
            if (isPlayback) backToLive();
        } else if (data.getEndTime() > 0 && data.getEndTime() < System.currentTimeMillis()) {
            playProgramme(data);
        } else {
            ToastUtils.showShort("节目尚未开始");
        }
    }

    /** Catch-up: the channel's current source with playseek=start-end (yyyyMMddHHmmss). */
    public void playProgramme(EpgData data) {
        if (currentChannel == null) return;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String url = currentChannel.getUrl();
        // The separator is "&" if the URL already has a query, else "?"; a programme from 20:00 to
        // 21:00 adds playseek=yyyyMMdd200000-yyyyMMdd210000 with its day filled in.
        url += (url.contains("?") ? "&" : "?") + "playseek=" + format.format(new Date(data.getStartTime()))
                + "-" + format.format(new Date(data.getEndTime()));
        // Set before play() so the seek checker is installed and retries and the timeout stay off.
        isPlayback = true;
        play(url);
        epgInfo.setText("回看：" + data.format());
    }

    public void backToLive() {
        // keepSource returns to the same source the catch-up used.
        if (currentChannel != null) playChannel(currentGroupIndex, currentChannelIndex, true, false);
    }

    /** Follows the controller's full-screen state: the lists give way to the player. */
    public void applyFullscreenLayout(boolean fullscreen) {
        int visibility = fullscreen ? View.GONE : View.VISIBLE;
        lists.setVisibility(visibility);
        epgInfo.setVisibility(visibility);
        // Marks the layout as matching the controller's state.
        layoutState.changed = false;
    }

    public void toggleFullscreen() {
        if (videoView.isFullScreen()) {
            // Full screen is left through the player's own back handling.
            videoView.onBackPressed();
        } else {
            // Landscape is requested before the player enters full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videoView.startFullScreen();
        }
    }

    /** Runs a player-menu action with the controller out of the way. */
    public void runTask(Runnable task) {
        controller.hide();
        task.run();
    }

    /** Casts the playing channel; once a renderer plays it, the overlay covers the paused player. */
    public void showCastDialog() {
        if (currentChannel == null) return;
        CastVideo video = new CastVideo(currentChannel.name, currentChannel.getUrl(), null, true);
        new CastListDialog(this, video, new CastCallback() {
            @Override
            public void onCastStarted(CastDevice device, CastVideo v) {
                // the menu shows only in full screen, but the overlay joins the player's own box: leave it
                if (videoView.isFullScreen()) toggleFullscreen();
                videoView.pause();
                castOverlay = CastingOverlayView.show(videoView, device, v, false, new OverlayListener() {
                    @Override
                    public void onClose(boolean userAction) {
                        // Clearing the field lets onPause and onResume control the player again.
                        castOverlay = null;
                        videoView.resume();
                    }

                    @Override
                    public void onPreviousEpisode() {
                    }

                    @Override
                    public void onNextEpisode() {
                    }

                    @Override
                    public void onFullscreen() {
                    }
                });
            }

            @Override
            public void onCastStopped() {
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the cast overlay is up the player stays paused, and the overlay's close resumes
        // it.
        if (castOverlay == null) videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (castOverlay == null) videoView.resume();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending retry and timeout so none runs on the released player.
        mainHandler.removeCallbacksAndMessages(null);
        videoView.release();
        super.onDestroy();
    }
}
