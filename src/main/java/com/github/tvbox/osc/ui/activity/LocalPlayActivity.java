/*
 * Plays local videos full screen from a list that init loads on a single-thread executor. The list
 * position is tracked by currentIndex, and playVideo skips forward past entries whose files no
 * longer exist. Launching an external player pauses and releases the built-in view, records the
 * chosen player and start position in externalPlayerState, and marks the controller's
 * external-playback UI. While that session is active, playVideo defers to handlePlayerReturn, and
 * onPause and onResume leave the view alone. Progress is taken from the view's position, then from
 * the "video_progress_sp" preferences, then from the session's recorded position.
 */
package com.github.tvbox.osc.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.base.AppEvent;
import androidx.base.BatteryState;
import androidx.base.DaemonThreadFactory;
import androidx.base.ExternalPlaySession;
import androidx.base.ExternalPlayer;
import androidx.base.ExternalPlayerResult;
import androidx.base.LoadingState;
import androidx.base.LocalPlayBinding;
import androidx.base.LocalProgressManager;
import androidx.base.LocalVideoUtils;
import androidx.base.PlaybackSettings;
import androidx.base.PlayerIntents;
import androidx.base.PlayerOrientationListener;
import androidx.base.Prefs;
import androidx.base.ScreenUtils;
import androidx.base.SharedPlayback;
import androidx.base.ToastUtils;
import androidx.base.VideoListLoader;
import androidx.core.content.ContextCompat;

import com.github.tvbox.osc.base.BaseVbActivity;
import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.controller.LocalVideoController;
import com.github.tvbox.osc.receiver.BatteryReceiver;
import com.github.tvbox.osc.ui.widget.MyBatteryView;
import com.github.tvbox.osc.ui.widget.drawer.PlayerDrawerHost;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;

public class LocalPlayActivity extends BaseVbActivity<LocalPlayBinding> {
    public static final int DEFAULT_STATE = 0;

    public MyVideoView videoView;
    public LocalVideoController controller;
    /**
     * Index into videoList. Each method here that reads it checks it against the list bounds
     * first, and playVideo may move it forward past missing files.
     */
    public int currentIndex;
    public String videoPath;
    public String playingUrl;
    public String bucketDisplayName;
    public String safTreeUri;
    public ArrayList<VideoInfo> videoList = new ArrayList<>();
    public PlayerDrawerHost drawerHost;
    public PlayerOrientationListener orientationListener;
    public Handler handler;

    /**
     * Handed to PlayerIntents.applyConfig before every start in playVideo.
     */
    public JSONObject extraJson;

    public final BatteryReceiver batteryReceiver = new BatteryReceiver();
    /**
     * One worker thread, so list loads submitted here run one after another. shutdownNow in
     * onDestroy stops it, and init handles a rejected submit by closing the screen.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(10));

    /**
     * Its isActive result decides whether playVideo plays locally and whether onPause and onResume
     * touch the view.
     */
    public final ExternalPlaySession externalPlayerState = new ExternalPlaySession();

    /**
     * Registered as a field initializer, so it is in place during construction, before the
     * activity starts, as registerForActivityResult requires. Results go to ExternalPlayerResult.
     */
    public final ActivityResultLauncher<Intent> externalPlayerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ExternalPlayerResult(this)
    );

    /**
     * Clears the session and the controller's external flags, so the controller's UI shows the
     * built-in player again. Every failed launch calls this, and so does handlePlayerReturn when a
     * relaunch fails.
     */
    public final void resetPlayerState() {
        externalPlayerState.reset();
        LocalVideoController controller = this.controller;
        if (controller != null) {
            controller.externalPlaying = false;
            controller.externalPlayerName = null;
            controller.refreshExternalPlayerUi();
        }
    }

    /**
     * Returns the first index at or after startFrom whose path passes LocalVideoUtils.exists, or -1 if there is
     * none. A negative start is clamped to 0.
     */
    public final int findNextValidIndex(int startFrom) {
        if (videoList != null) {
            for (int i = Math.max(0, startFrom); i < videoList.size(); i++) {
                VideoInfo item = videoList.get(i);
                if (LocalVideoUtils.exists(item == null ? null : item.getPath())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The URI another app opens: players refuse a file:// URI (FileUriExposedException), so a
     * media-store video goes as its content URI; a picked tree's video already has one.
     */
    public static String externalUrl(VideoInfo item) {
        if (item.getId() <= 0) return LocalVideoUtils.playUrl(item.getPath());
        // For an id of 42, the result is the external video content URI with "/42" appended.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.getId()).toString();
    }

    /**
     * Checks the current entry, builds a chooser intent that starts at the saved progress, and
     * only then stops the built-in player and records the session. It returns true only when the
     * launch call does not throw.
     */
    public final boolean launchExternalPlayer() {
        if (videoList == null || currentIndex < 0 || currentIndex >= videoList.size()) {
            ToastUtils.show(Toast.LENGTH_SHORT, "暂无可用的视频");
            return false;
        }
        VideoInfo item = videoList.get(currentIndex);
        String path = item == null ? null : item.getPath();
        if (!LocalVideoUtils.exists(path)) {
            ToastUtils.show(Toast.LENGTH_SHORT, "视频文件不存在");
            return false;
        }

        String videoUrl = externalUrl(item);
        long position = getSavedProgress(item);
        Intent intent = PlayerIntents.chooser(this, videoUrl, null, position, item.getDisplayName());
        if (intent == null) {
            ToastUtils.show(Toast.LENGTH_SHORT, "打开外部播放器失败");
            return false;
        }

        // Called after the intent is known to be non-null, so a failed chooser build leaves
        // built-in playback running. This call also releases the view.
        pausePlayer();

        // Type -1 marks the chooser path; handlePlayerReturn sees -1, or a null player, and calls
        // launchExternalPlayer again.
        ExternalPlayer playerInfo = new ExternalPlayer(-1);
        ExternalPlaySession state = externalPlayerState;
        state.setPlayer(playerInfo);
        state.setPosition(position);

        try {
            externalPlayerLauncher.launch(intent);
            // The session is started only after launch returns, so a throwing launch never reaches
            // this point.
            state.start();
            if (controller != null) {
                controller.externalPlaying = true;
                controller.externalPlayerName = playerInfo.name();
                // Any seek the controller was waiting to apply is dropped, with -1 as its empty
                // position.
                controller.pendingSeek = false;
                controller.pendingSeekPosition = -1;
                controller.refreshExternalPlayerUi();
            }
            return true;
        } catch (Throwable ignored) {
            resetPlayerState();
            // The built-in player was released above, so it starts again.
            playVideo(false);
            ToastUtils.show(Toast.LENGTH_SHORT, "未找到可用的外部播放器");
            return false;
        }
    }

    /**
     * Types below 10 all use the chooser, type 13 is started directly, and every other type builds
     * a player-specific intent for the result launcher. For example, type 3 goes to
     * launchExternalPlayer and type 11 goes to PlayerIntents.forPlayer.
     */
    public final boolean launchPlayerByType(int playerType) {
        if (playerType < 10) {
            return launchExternalPlayer();
        }

        if (videoList == null || currentIndex < 0 || currentIndex >= videoList.size()) {
            ToastUtils.show(Toast.LENGTH_SHORT, "暂无可用的视频");
            return false;
        }
        VideoInfo item = videoList.get(currentIndex);
        String path = item == null ? null : item.getPath();
        if (!LocalVideoUtils.exists(path)) {
            ToastUtils.show(Toast.LENGTH_SHORT, "视频文件不存在");
            return false;
        }

        String videoUrl = externalUrl(item);
        long position = getSavedProgress(item);
        String title = item.getDisplayName();
        // A null display name is passed as an empty string to both launch paths.
        if (title == null) {
            title = "";
        }

        // Player type 13 is started directly instead of through the result launcher
        if (playerType == 13) {
            // Unlike the other branch, the built-in player is stopped before knowing whether the
            // launch works, so the failure path below must restart it.
            pausePlayer();
            ExternalPlayer playerInfo = ExternalPlayer.of(playerType);
            ExternalPlaySession state = externalPlayerState;
            state.setPlayer(playerInfo);
            state.setPosition(position);

            Boolean launched = PlayerIntents.startPlayer(playerType, position, this, videoUrl,
                    title, null, null);
            // Only Boolean.TRUE counts as launched; a null or FALSE result both take the failure
            // path.
            if (!Boolean.TRUE.equals(launched)) {
                resetPlayerState();
                playVideo(false);
                ToastUtils.show(Toast.LENGTH_SHORT, "打开 " + playerInfo.name() + " 失败");
                return false;
            }
            state.start();
            if (controller != null) {
                controller.externalPlaying = true;
                controller.externalPlayerName = playerInfo.name();
                controller.pendingSeek = false;
                controller.pendingSeekPosition = -1;
                controller.refreshExternalPlayerUi();
            }
            return true;
        } else {
            // The intent is built before pausing, so a null intent returns without disturbing
            // built-in playback.
            Intent intent = PlayerIntents.forPlayer(playerType, position, this, videoUrl,
                    title, null, null);
            if (intent == null) {
                ToastUtils.show(Toast.LENGTH_SHORT, "打开外部播放器失败");
                return false;
            }

            pausePlayer();

            ExternalPlayer playerInfo = ExternalPlayer.of(playerType);
            ExternalPlaySession state = externalPlayerState;
            state.setPlayer(playerInfo);
            state.setPosition(position);

            try {
                externalPlayerLauncher.launch(intent);
                state.start();
                if (controller != null) {
                    controller.externalPlaying = true;
                    controller.externalPlayerName = playerInfo.name();
                    controller.pendingSeek = false;
                    controller.pendingSeekPosition = -1;
                    controller.refreshExternalPlayerUi();
                }
                return true;
            } catch (Throwable ignored) {
                resetPlayerState();
                playVideo(false);
                ToastUtils.show(Toast.LENGTH_SHORT, "打开 " + playerInfo.name() + " 失败");
                return false;
            }
        }
    }

    /**
     * skipResume becomes the changed flag given to LocalProgressManager, and it is forced true
     * whenever the index moves. For example, if entry 2 is missing and entry 3 exists,
     * currentIndex becomes 3 and changed becomes true.
     */
    public final void playVideo(boolean skipResume) {
        // A live external session is handled by handlePlayerReturn, which may relaunch the
        // external player instead of playing here.
        if (externalPlayerState.isActive()) {
            handlePlayerReturn();
            return;
        }
        if (videoList == null || currentIndex < 0 || currentIndex >= videoList.size()) {
            ToastUtils.show(Toast.LENGTH_SHORT, "视频不存在或已被删除");
            finish();
            return;
        }
        VideoInfo item = null;
        String path = null;
        boolean changed = skipResume;
        while (currentIndex >= 0 && currentIndex < videoList.size()) {
            item = videoList.get(currentIndex);
            path = item == null ? null : item.getPath();
            if (item != null && LocalVideoUtils.exists(path)) break;

            // The search only looks forward, so valid entries before the current one are never
            // chosen. If nothing valid remains, the screen closes.
            int next = findNextValidIndex(currentIndex + 1);
            if (next < 0) {
                ToastUtils.show(Toast.LENGTH_SHORT, "视频文件不存在或已被删除");
                finish();
                return;
            }
            currentIndex = next;
            changed = true;
        }
        // The loop only breaks on a non-null item, so this mainly catches an empty path.
        if (item == null || TextUtils.isEmpty(path)) {
            ToastUtils.show(Toast.LENGTH_SHORT, "视频不存在或已被删除");
            finish();
            return;
        }

        String url = LocalVideoUtils.playUrl(path);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(Toast.LENGTH_SHORT, "视频地址无效");
            finish();
            return;
        }

        videoPath = path;
        playingUrl = null;
        // The key is built before release, because the new progress manager needs it.
        String progressKey = LocalVideoUtils.progressKey(item);
        if (controller != null) {
            LoadingState loadingState = controller.loadingState;
            loadingState.waiting = true;
            loadingState.startMs = -1L;
            // The pending message is removed before it is posted again, so repeated calls leave at
            // most one delayed copy queued.
            controller.handler.removeMessages(1004);
            controller.handler.sendEmptyMessageDelayed(1004, 100L);
            controller.setTitle(item.getDisplayName());
        }
        // Released first, so the old video's progress is saved by the old LocalProgressManager under its own key.
        videoView.release();
        videoView.setProgressManager(new LocalProgressManager(this, progressKey, changed, path));
        // Config is applied after the new progress manager is set and before the URL, so it
        // affects the start that follows.
        PlayerIntents.applyConfig(videoView, extraJson);
        videoView.setUrl(url);
        videoView.start();
    }

    /**
     * With an active session, the recorded position is zeroed first, so getSavedProgress cannot
     * fall back to the old session position. The same player type is then launched again; if that
     * fails, the session is cleared and the built-in player resumes.
     */
    public final void handlePlayerReturn() {
        ExternalPlaySession state = externalPlayerState;
        if (state.isActive()) {
            state.setPosition(0L);

            ExternalPlayer info = state.player;
            // A null player or type -1 goes back to the chooser; any other type relaunches that
            // same player.
            boolean handled = (info == null || info.type == -1) ? launchExternalPlayer() : launchPlayerByType(info.type);
            if (handled) return;
            resetPlayerState();
        }
        playVideo(false);
    }

    /**
     * The first positive value wins, in this order: the view's position, the preference under the
     * progress key, the preference under the raw path, then the session's recorded position. For
     * example, with the view at 0, the key entry at 0 and the path entry at 90000, the result is
     * 90000; if all of these are 0 and the session holds 30000, the result is 30000.
     */
    public final long getSavedProgress(VideoInfo item) {
        long savedPosition = 0;
        try {
            // Any throw from the view is treated as position 0, so the stored values are tried
            // next.
            savedPosition = videoView != null ? Math.max(0, videoView.getCurrentPosition()) : 0;
        } catch (Throwable ignored) {
        }
        if (savedPosition <= 0) {
            if (item == null) {
                savedPosition = 0;
            } else {
                String progressKey = LocalVideoUtils.progressKey(item);
                String path = item.getPath();
                long progress = 0;
                if (!TextUtils.isEmpty(progressKey)) {
                    progress = Prefs.of("video_progress_sp").prefs.getLong(progressKey, 0);
                }
                // Read the path key only when it differs from the progress key, to avoid a second
                // read of the same entry.
                if (progress <= 0 && !TextUtils.isEmpty(path) && (progressKey == null || !progressKey.equals(path))) {
                    progress = Prefs.of("video_progress_sp").prefs.getLong(path, 0);
                }
                savedPosition = Math.max(0, progress);
            }
        }
        // The outer max keeps a negative session position from being returned.
        return Math.max(0, savedPosition > 0 ? savedPosition : externalPlayerState.position);
    }

    /**
     * Zero and negative positions are not written, so a stored position is never replaced by 0.
     * apply writes asynchronously, so a read right after may still race the disk write but sees
     * the in-memory value.
     */
    public final void saveProgress(long pos) {
        if (pos <= 0 || videoList == null || currentIndex < 0 || currentIndex >= videoList.size()) return;
        VideoInfo item = videoList.get(currentIndex);
        // Progress is stored only under the progress key, though getSavedProgress can also read a
        // key made from the raw path.
        String progressKey = LocalVideoUtils.progressKey(item);
        if (!TextUtils.isEmpty(progressKey)) {
            Prefs.of("video_progress_sp").prefs.edit().putLong(progressKey, pos).apply();
        }
    }

    /**
     * Besides pausing, this also releases the view. Each step has its own catch, so a throwing
     * pause does not skip the release.
     */
    public final void pausePlayer() {
        if (videoView != null) {
            try {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            } catch (Throwable ignored) {
            }
            try {
                videoView.release();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final boolean shouldUseDefault() {
        return false;
    }

    @Override
    public final boolean shouldHandle(boolean flag) {
        return false;
    }

    @Override
    public final void finish() {
        // Every exit posts this event, including the error exits in playVideo and init, because
        // they all call finish.
        super.finish();
        EventBus.getDefault().post(new AppEvent(0, ""));
    }

    @Override
    public final void init() {
        // Registered as not exported. onDestroy unregisters it and ignores the
        // IllegalArgumentException thrown when it was never registered.
        ContextCompat.registerReceiver(this, batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Static state in PlaybackSettings and SharedPlayback is set to fixed values on every
        // init.
        PlaybackSettings.H = 1;
        PlaybackSettings.I = false;
        SharedPlayback.item = null;
        PlaybackSettings.L = false;
        PlaybackSettings.M = 1;

        videoView = getBinding().localVideoView;
        videoView.startFullScreen();
        handler = new Handler(Looper.getMainLooper());

        BaseBundle bundle = getIntent().getExtras();
        bucketDisplayName = bundle == null ? null : bundle.getString("bucketDisplayName");
        safTreeUri = bundle == null ? null : bundle.getString("safTreeUri");
        videoPath = bundle != null ? bundle.getString("videoPath") : null;
        // Missing extras fall back to id 0 and position 0. In indexOfVideo, id 0 disables matching
        // by id.
        long videoId = bundle != null ? bundle.getLong("videoId", 0) : 0;
        int position = bundle != null ? bundle.getInt("position", 0) : 0;

        showLoading();

        try {
            // The list is loaded off the main thread, with the position hint and video id passed
            // to the loader.
            executor.execute(new VideoListLoader(this, position, 2, videoId));
        } catch (RejectedExecutionException e) {
            hideLoading();
            finish();
        }
    }

    /**
     * Matching goes by id first, then by path. The position hint is used only when neither an id
     * nor a path was given. For example, with id 0, an empty path and hint 5, a list of 10 gives 5
     * and a list of 3 gives -1. A given id that matches nothing, with no path, gives -1 rather
     * than the hint.
     */
    public static int indexOfVideo(ArrayList<VideoInfo> list, long videoId, String videoPath, int positionHint) {
        if (list.isEmpty()) return -1;

        if (videoId > 0) {
            for (int i = 0; i < list.size(); i++) {
                VideoInfo v = list.get(i);
                if (v != null && v.getId() == videoId) return i;
            }
        }

        if (!TextUtils.isEmpty(videoPath)) {
            for (int i = 0; i < list.size(); i++) {
                VideoInfo v = list.get(i);
                if (v != null && videoPath.equals(v.getPath())) return i;
            }
        }

        if (videoId <= 0 && TextUtils.isEmpty(videoPath) && positionHint >= 0 && positionHint < list.size()) {
            return positionHint;
        }

        return -1;
    }

    @Override
    public final void onBackPressed() {
        // An open drawer takes the back press first, then the video view, and only then the
        // default handling.
        if (drawerHost != null && drawerHost.isDrawerShowing()) {
            drawerHost.closeThen(null);
        } else if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (controller != null) {
            controller.onScreenConfigChanged();
        }

        PlayerOrientationListener listener = orientationListener;
        if (listener != null) {
            // The listener's shown and applied orientations are set to the orientation the screen
            // really has now, and it is marked synced.
            int orientation = !ScreenUtils.isPortrait() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            listener.shown = orientation;
            listener.applied = orientation;
            listener.synced = true;
        }
    }

    /**
     * Any open drawer panel is dismissed before the switch. The sensor variants allow either
     * direction of the chosen orientation.
     */
    public static void applyOrientation(LocalPlayActivity activity, boolean landscape) {
        if (activity.drawerHost != null && activity.drawerHost.isDrawerShowing()) {
            activity.drawerHost.dismissPanel();
        }
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (orientationListener != null) {
            orientationListener.stop();
        }
        // During an external session the view was already released, so it is neither paused here
        // nor resumed in onResume.
        if (!externalPlayerState.isActive() && videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (orientationListener != null) {
            // The sensor listener restarts with whether the screen is currently landscape.
            orientationListener.start(!ScreenUtils.isPortrait());
        }
        if (!externalPlayerState.isActive() && videoView != null) {
            videoView.resume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void refresh(AppEvent event) {
        // Only type-14 events that carry a BatteryState update the controller's battery view.
        if (event.type == 14 && controller != null && controller.batteryView != null && event.payload instanceof BatteryState) {
            BatteryState battery = (BatteryState) event.payload;
            MyBatteryView batteryView = controller.batteryView;
            // The level is clamped to 0..100, so a reading of 120 shows as 100. The view is
            // redrawn only when the level or charging state has changed.
            int level = RangesKt.coerceIn(battery.level, 0, 100);
            if (level != batteryView.batteryLevel || battery.charging != batteryView.charging) {
                batteryView.batteryLevel = level;
                batteryView.charging = battery.charging;
                batteryView.invalidate();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (drawerHost != null) {
            drawerHost.reset();
            drawerHost = null;
        }
        if (handler != null) {
            // Pending callbacks are removed before the handler is dropped, so none of them run
            // after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        try {
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        // shutdownNow interrupts a running list load and discards queued ones.
        executor.shutdownNow();
    }
}
