/*
 * Shows one item of a source and plays it. init reads the two extras, sets up the player and
 * fetches the detail on a single background thread, and showDetail builds the line choices on the
 * UI thread. Picking a line rebuilds the episode choices, and picking an episode plays it.
 * playInfo and episodeIndex hold the current line and episode for selectLine, currentEpisode,
 * playEpisode and playNext. Playback progress is saved through Hawk under a key that does not
 * depend on the URL.
 */
package com.github.tvbox.osc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.base.ApiConfig;
import androidx.base.AppLog;
import androidx.base.MpvPlayer;
import androidx.base.PlayerHelper;
import androidx.base.PlayingControlPanel;
import androidx.base.ToastUtils;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.base.App;
import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.bean.SourceBean;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.controller.VodController;
import com.github.tvbox.osc.player.danmaku.DanmakuLoader;
import com.github.tvbox.osc.ui.widget.SafeFlowLayout;
import com.orhanobut.hawk.Hawk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.doikki.videoplayer.player.ProgressManager;

/**
 * The video detail and play screen: opened with the extras "sourceKey" (the source's key) and "id"
 * (the item's id at that source); loads the item's detail and plays its first episode.
 */
public class DetailActivity extends BaseActivity {
    /**
     * Key of the source; init looks it up through ApiConfig, and it is copied onto the loaded
     * detail and into each episode's progress key.
     */
    public String sourceKey;
    public String vodId;
    public SourceBean source;
    public VodInfo vodInfo;
    /** The play line shown and played. */
    public VodInfo.PlayLine playInfo;
    /**
     * Index into playInfo.episodes of the playing episode; -1 until the first playEpisode, so
     * currentEpisode returns null before then.
     */
    public int episodeIndex = -1;
    public MyVideoView videoView;
    public VodController controller;
    public TextView titleText;
    public SafeFlowLayout lineGroup;
    public SafeFlowLayout episodeGroup;
    /**
     * Single thread that runs the detail request; onDestroy's shutdownNow stops it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Opens an item of a source (home grid, collect page, last-viewed bar). */
    public static void start(Context context, VodInfo item) {
        context.startActivity(new Intent(context, DetailActivity.class)
                .putExtra("sourceKey", item.sourceKey).putExtra("id", item.id));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public boolean useSystemBarPadding() {
        return true;
    }

    @Override
    public void init() {
        sourceKey = getIntent().getStringExtra("sourceKey");
        vodId = getIntent().getStringExtra("id");
        source = ApiConfig.get().getSource(sourceKey);
        // An unknown key or an empty id finishes the screen before any view is looked up, so
        // videoView stays null; the lifecycle overrides check it for this reason.
        if (source == null || TextUtils.isEmpty(vodId)) {
            ToastUtils.showShort("源信息缺失，无法打开详情");
            finish();
            return;
        }
        titleText = findViewById(R.id.detail_title);
        lineGroup = findViewById(R.id.detail_lines);
        episodeGroup = findViewById(R.id.detail_episodes);
        videoView = findViewById(R.id.detail_video_view);
        controller = new VodController(this);
        videoView.setVideoController(controller);
        // Progress is kept under the view's progress key, so a reopen through another URL (mpv) resumes.
        videoView.setProgressManager(new ProgressManager() {
            @Override
            public void saveProgress(String url, long progress) {
                // Stored as "vod_progress_" plus the key from progressKey, so a key of "k@42@A@0"
                // is saved as "vod_progress_k@42@A@0".
                Hawk.put("vod_progress_" + progressKey(url), progress);
            }

            @Override
            public long getSavedProgress(String url) {
                // 0 when nothing is saved for the key.
                return Hawk.get("vod_progress_" + progressKey(url), 0L);
            }
        });
        PlayerHelper.setupPlayer(videoView, false, MyVideoView.DEFAULT_RENDER_TYPE);
        executor.execute(() -> {
            try {
                VodInfo info = SourceApi.detail(source, vodId);
                runOnUiThread(() -> showDetail(info));
            } catch (Exception e) {
                AppLog.e("DetailActivity", e);
                runOnUiThread(() -> ToastUtils.showShort("详情加载失败"));
            }
        });
    }

    public String progressKey(String url) {
        // The view's progressKey takes precedence; the URL is used only when progressKey is null.
        return videoView.progressKey != null ? videoView.progressKey : url;
    }

    public void showDetail(VodInfo info) {
        // A result that arrives after the screen started finishing is dropped, and so is a null
        // detail.
        if (isFinishing() || info == null) return;
        info.sourceKey = sourceKey;
        vodInfo = info;
        // The detail is also published on App.instance for other screens.
        App.instance.vodInfo = info;
        titleText.setText(info.name);
        if (info.play == null || info.play.isEmpty()) {
            ToastUtils.showShort("暂无播放地址");
            return;
        }
        for (int i = 0; i < info.play.size(); i++) {
            final int line = i;
            PlayingControlPanel.addChoice(lineGroup, info.play.get(i).getTitle(), false)
                    .setOnClickListener(v -> selectLine(line, 0));
        }
        // The first line and its first episode are played as soon as the detail is shown.
        selectLine(0, 0);
    }

    /** Shows the episodes of a play line and plays one of them. */
    public void selectLine(int line, int episode) {
        // line indexes vodInfo.play directly, so it must be in range; only showDetail's listeners
        // and showDetail itself call this.
        playInfo = vodInfo.play.get(line);
        vodInfo.playFlag = playInfo.flag;
        PlayingControlPanel.select(lineGroup, lineGroup.getChildAt(line));
        // The episode choices are rebuilt for each line, so their indexes match the new line's
        // episodes.
        episodeGroup.removeAllViews();
        for (int i = 0; i < playInfo.episodes.size(); i++) {
            final int index = i;
            PlayingControlPanel.addChoice(episodeGroup, playInfo.episodes.get(i).name, false)
                    .setOnClickListener(v -> playEpisode(index));
        }
        playEpisode(episode);
    }

    public VodInfo.Episode currentEpisode() {
        if (playInfo == null || episodeIndex < 0 || episodeIndex >= playInfo.episodes.size()) return null;
        return playInfo.episodes.get(episodeIndex);
    }

    public void playEpisode(int index) {
        // An out-of-range index, such as the one playNext passes after the last episode, returns
        // with nothing changed.
        if (playInfo == null || index < 0 || index >= playInfo.episodes.size()) return;
        episodeIndex = index;
        VodInfo.Episode episode = playInfo.episodes.get(index);
        vodInfo.playNote = episode.name;
        PlayingControlPanel.select(episodeGroup, episodeGroup.getChildAt(index));
        controller.setTitle(vodInfo.name + " " + episode.name);
        // The danmaku episode number is 1-based: index 0 loads episode "1".
        DanmakuLoader.load(controller.danmakuView, vodInfo.name, String.valueOf(index + 1));
        // mpv is true when mpv is pinned or is already the engine; resolvePlayUrl receives it.
        boolean mpv = videoView.pinnedMpv || videoView.getMediaPlayer() instanceof MpvPlayer;
        // Built as source@id@flag@index, e.g. "k@42@A@0" for the first episode of line A, so one
        // episode's progress is shared by every URL it resolves to.
        String key = sourceKey + "@" + vodId + "@" + playInfo.flag + "@" + index;
        videoView.playUrl(MyVideoView.resolvePlayUrl(episode.url, null, mpv), key, null, true);
    }

    /** The next episode of the line; nothing after the last one. */
    public void playNext() {
        playEpisode(episodeIndex + 1);
    }

    @Override
    public void onBackPressed() {
        // The player gets the back key first, and the screen closes only if the player does not
        // use it.
        if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) videoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
        if (videoView != null) {
            videoView.release();
            // The danmaku view is reset only when the player exists, since the controller is
            // created together with it.
            controller.danmakuView.reset();
        }
    }
}
