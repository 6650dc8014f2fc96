/*
 * Extends the player view with engine switching between mpv and other players, per-engine choice
 * of the playback URL, and upkeep of layout and surface. switchPlayerType and startPlayback save
 * progress, rebuild the player through PlayerHelper.setupPlayer, and reopen the current URL
 * through resolvePlayUrl and openUrl. playUrl can instead reuse an existing player for a new
 * address. Full-screen and configuration changes reset the container's layout parameters and call
 * scheduleLayoutRefresh, which queues layoutRefresher; release drops those queued posts. For
 * MpvPlayer, scale type and video size are handled here rather than by the base view.
 */
package com.github.tvbox.osc.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.base.LocalProxy;
import androidx.base.MpvPlayer;
import androidx.base.MyVideoViewTask;
import androidx.base.PlayUrlHelper;
import androidx.base.PlayerConfig;
import androidx.base.PlayerHelper;
import androidx.base.ProxyRules;
import androidx.base.UrlRewriter;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.github.tvbox.osc.base.App;
import com.github.tvbox.osc.bean.VodInfo;

import java.util.HashMap;
import java.util.Map;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.render.IRenderView;

public class MyVideoView extends VideoView {
    /**
     * Passed to PlayerHelper.setupPlayer each time the player is rebuilt.
     */
    public int exoRenderType = 0;
    public static final int DEFAULT_RENDER_TYPE;
    /**
     * When true, switchPlayerType keeps mpv even when moving back to hardware decoding.
     */
    public boolean pinnedMpv = false;
    /**
     * The view whose top margin updateTopMargin sets, and baseTopMargin is the margin it starts
     * from before insets are added.
     */
    public View topView;
    public int baseTopMargin;
    /** The key progress is saved under; the app's fork of DKPlayer had it, 3.3.7 does not. */
    public String progressKey;

    static {
        DEFAULT_RENDER_TYPE = 0;
    }

    public MyVideoView(Context context) {
        super(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 根据播放引擎决定播放地址：mpv 时把本机 /adm3u8/ 换成 /mpvhls/，或经本地代理生成 /mpvhls/ 地址；
     * 非 mpv 时使用改写后的地址。
     * @param originalUrl 原始播放地址
     * @param headers 当前视频的请求头，有可能为 null 或空
     * @param usingMpv 是否使用 mpv 引擎
     * @return usingMpv=false：改写结果，无结果时为 originalUrl；usingMpv=true：/mpvhls/ 地址，无法代理时为 originalUrl
     */
    public static String resolvePlayUrl(String originalUrl, Map<String, String> headers, boolean usingMpv) {
        // A null URL becomes "" and an empty string is returned as is.
        if (TextUtils.isEmpty(originalUrl)) return originalUrl == null ? "" : originalUrl;
        if (!usingMpv) {
            String rewritten = UrlRewriter.rewrite(originalUrl);
            return rewritten != null ? rewritten : originalUrl;
        }
        // 本机 /adm3u8/ 地址直接换成 /mpvhls/
        if (originalUrl.contains("://127.0.0.1") && originalUrl.contains("/adm3u8/")) {
            return originalUrl.replace("/adm3u8/", "/mpvhls/");
        }
        // URLs that the proxy rules do not cover go to mpv unchanged.
        if (!LocalProxy.shouldProxy(originalUrl, ProxyRules.fromPending())) return originalUrl;
        HashMap<String, String> hdrs = null;
        if (headers != null && !headers.isEmpty()) {
            // A HashMap argument is passed through as is and other maps are copied; null or empty
            // headers leave hdrs null.
            hdrs = headers instanceof HashMap ? (HashMap<String, String>) headers
                                              : new HashMap<String, String>(headers);
        }
        String playFlag = null;
        // The play flag comes from the app's current VodInfo; any failure leaves it null before
        // resolveFlag.
        try {
            App app = App.instance;
            VodInfo vodInfo = app != null ? app.vodInfo : null;
            playFlag = vodInfo != null ? vodInfo.playFlag : null;
        } catch (Throwable ignored) {}
        String proxied = LocalProxy.buildProxyUrl("/mpvhls/x.m3u8", originalUrl,
                LocalProxy.resolveFlag(playFlag), hdrs);
        return TextUtils.isEmpty(proxied) ? originalUrl : proxied;
    }

    /** 容器已挂到窗口时刷新布局并重新绑定 Surface */
    public static void refreshSurface(MyVideoView view) {
        // Skipped while the container is absent or the view is detached.
        if (view.mPlayerContainer != null && view.isAttachedToWindow()) {
            view.requestLayoutRecursive();
            view.attachSurfaceHolder();
        }
    }

    /** 设置当前视频是否固定使用 mpv */
    public void setPinnedMpv(boolean pinned) {
        pinnedMpv = pinned;
    }

    /** 非 mpv 播放器视为硬解 */
    public final boolean isHardwareDecoding() {
        // mpv reports its own setting; every other engine counts as hardware decoding.
        AbstractPlayer player = mMediaPlayer;
        if (player instanceof MpvPlayer) {
            return ((MpvPlayer) player).hardwareDecoding;
        }
        return true;
    }

    /** 切换播放引擎，或在 mpv 内切换解码方式 */
    public final void switchPlayerType() {
        // 1 means hardware decoding and 0 software. On a non-mpv player, current is 1 and target
        // 0, so usingMpv becomes true and the switch moves to mpv with hwDecode 0. On mpv with
        // software decoding, current is 0 and target 1. usingMpv then holds only if pinnedMpv is
        // set; otherwise softDecode is cleared and a non-mpv player is built.
        int current = isHardwareDecoding() ? 1 : 0;
        int target = current ^ 1;
        if (TextUtils.isEmpty(mUrl) || target == (isHardwareDecoding() ? 1 : 0)) return;

        // The global setting is updated even when the in-place mpv branch below returns early.
        PlayerConfig.hwDecode = target;

        boolean usingMpv = pinnedMpv || current != 0;

        if (!usingMpv) {
            PlayerConfig.softDecode = false;
        }

        int playerState = getCurrentPlayState();
        // While media is loaded in mpv, decoding is toggled on the running player with no reopen.
        // In other states, or when the player is not an MpvPlayer, the player is rebuilt.
        if ((playerState == STATE_PREPARING
                || playerState == STATE_PREPARED
                || playerState == STATE_PLAYING
                || playerState == STATE_PAUSED
                || playerState == STATE_BUFFERING
                || playerState == STATE_BUFFERED) && usingMpv) {
            AbstractPlayer player = mMediaPlayer;
            // 播放中且已是 mpv：直接切换解码方式
            if (player instanceof MpvPlayer) {
                ((MpvPlayer) player).setHardwareDecoding(target != 0);
                return;
            }
        }

        // Progress is saved under the current key before the player is replaced, and the reopen
        // passes the same progressKey so playback resumes from it.
        saveProgress();
        PlayerHelper.setupPlayer(this, usingMpv, exoRenderType);

        openUrl(mHeaders, resolvePlayUrl(mUrl, mHeaders, usingMpv), progressKey);
    }

    /**
     * 改用 mpv 重新打开当前地址；当前已是 mpv 时不处理。
     */
    public final void startPlayback(String previewStart) {
        final boolean usingMpv = true;
        // Also does nothing when there is no current URL.
        if (TextUtils.isEmpty(mUrl) || mMediaPlayer instanceof MpvPlayer) return;
        saveProgress();
        PlayerHelper.setupPlayer(this, usingMpv, exoRenderType);
        
        if (!TextUtils.isEmpty(previewStart)) {
            // previewStart is submitted before reopening, and errors from the submission are
            // ignored so playback still opens.
            try { PlayUrlHelper.submit(0, previewStart); } catch (Throwable ignored) {}
        }
        
        openUrl(mHeaders, resolvePlayUrl(mUrl, mHeaders, usingMpv), progressKey);
    }

    /** 按需叠加状态栏与刘海的顶部内边距 */
    public final void updateTopMargin(boolean applyInsets) {
        View view = topView;
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                WindowInsetsCompat rootWindowInsets;
                int top;
                // Example: a baseTopMargin of 16 and a 24-pixel status-bar inset give a topMargin
                // of 40. Without insets, or with no root insets available, the margin is just
                // baseTopMargin. Layout params that are not FrameLayout ones leave the view
                // untouched.
                if (applyInsets && (rootWindowInsets = ViewCompat.getRootWindowInsets(this)) != null) {
                    top = rootWindowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()
                            | WindowInsetsCompat.Type.displayCutout()).top;
                } else {
                    top = 0;
                }
                params.topMargin = baseTopMargin + top;
                topView.setLayoutParams(params);
            }
        }
    }

    @Override
    public final void stopFullScreen() {
        super.stopFullScreen();
        if (mPlayerContainer == null) return;
        // The container is forced to match its parent on both axes.
        mPlayerContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scheduleLayoutRefresh();
    }

    @Override
    public final void startFullScreen() {
        super.startFullScreen();
        adjustFullscreenLayout();
    }

    @Override
    public final void onError() {
        // The base handling is queued on the view's message queue and runs after the current call
        // returns, not inside the player callback.
        post(() -> super.onError());
    }

    public AbstractPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public final void onCompletion() {
        // Deferred onto the message queue in the same way as onError.
        post(() -> super.onCompletion());
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        // For mpv the size is only recorded in mVideoSize, and the base view's handling is
        // skipped.
        if (mMediaPlayer instanceof MpvPlayer) {
            int[] videoSize = this.mVideoSize;
            videoSize[0] = width;
            videoSize[1] = height;
            return;
        }
        super.onVideoSizeChanged(width, height);
    }

    @Override
    public final void release() {
        View playerContainer = this.mPlayerContainer;
        if (playerContainer != null) {
            // Pending layoutRefresher posts are dropped before super.release() so none run against a
            // released player.
            playerContainer.removeCallbacks(layoutRefresher);
        }
        super.release();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPlayerContainer == null) return;
        if (mIsFullScreen) {
            adjustFullscreenLayout();
        } else {
            scheduleLayoutRefresh();
        }
    }

    @Override
    public final void addDisplay() {
        super.addDisplay();
        AbstractPlayer player = mMediaPlayer;
        // mpv is given the current scale type each time a display is added.
        if (player instanceof MpvPlayer) {
            ((MpvPlayer) player).setScaleType(mCurrentScreenScaleType);
        }
    }

    public final void adjustFullscreenLayout() {
        View playerContainer = this.mPlayerContainer;
        // Acts only in full screen, and only when the container sits directly under the decor
        // view.
        if (playerContainer == null || !mIsFullScreen) return;
        ViewGroup decorView = getDecorView();
        if (decorView == null) return;
        if (playerContainer.getParent() == decorView) {
            playerContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scheduleLayoutRefresh();
        }
    }

    public final void scheduleLayoutRefresh() {
        if (mPlayerContainer == null) return;
        requestLayoutRecursive();
        // Removing first keeps repeated calls from piling up posts; the refresher then runs once
        // on the next loop turn and again 200 ms later.
        mPlayerContainer.removeCallbacks(layoutRefresher);
        mPlayerContainer.post(layoutRefresher);
        mPlayerContainer.postDelayed(layoutRefresher, 200L);
    }

    public final void requestLayoutRecursive() {
        View pc = mPlayerContainer;
        if (pc == null) return;
        pc.requestLayout();
        // Each direct child is asked to lay out as well; deeper descendants are not visited here.
        for (int i = 0; i < mPlayerContainer.getChildCount(); i++) {
            mPlayerContainer.getChildAt(i).requestLayout();
        }
    }

    public final void attachSurfaceHolder() {
        try {
            // Nothing is bound unless a player exists and is in a playback state, and a
            // SurfaceHolder is handed over only when its Surface is valid.
            if (mMediaPlayer == null || !isInPlaybackState()) return;
            IRenderView renderView = mRenderView;
            if (renderView != null) {
                View surface = renderView.getView();
                if (surface instanceof SurfaceView) {
                    SurfaceHolder holder = ((SurfaceView) surface).getHolder();
                    if (holder != null) {
                        Surface s = holder.getSurface();
                        if (s != null && s.isValid()) {
                            mMediaPlayer.setDisplay(holder);
                        }
                    }
                }
            }
            // When paused, it seeks to the current position in place; a position of 0 is not
            // sought. Any Throwable in this method is swallowed.
            if (getCurrentPlayState() == STATE_PAUSED) {
                long t = getCurrentPosition();
                if (t > 0) seekTo(t);
            }
        } catch (Throwable ignored) {
        }
    }

    public final void saveProgress() {
        try {
            // Errors from reading the position or from saving are swallowed, so callers carry on
            // to rebuild or reopen.
            getCurrentPosition();
            super.saveProgress();
        } catch (Throwable ignored) {
        }
    }

    public final void openUrl(Map<String, String> headers, String url, String progressKey) {
        // release also removes pending layoutRefresher posts. A null progressKey keeps the
        // previous key.
        release();
        if (progressKey != null) setProgressKey(progressKey);
        if (headers != null && !headers.isEmpty()) {
            // With headers present, setUrl clears the asset descriptor and assigns both fields,
            // so the headers are kept for start().
            setUrl(url, headers);
        } else {
            setUrl(url);
        }
        start();
    }

    /** reopen 为 false 且已有播放器时复用播放器，否则重新打开 */
    public final void playUrl(String url, String progressKey, Map<String, String> headers, boolean reopen) {
        if (!reopen && mMediaPlayer != null) {
            // Keys fall back to URLs. With progressKey null, url "b", and a current mUrl "a" with
            // no key, the keys differ, so progress is saved under the old key before setUrl
            // replaces it. Matching keys skip the save.
            String newKey = progressKey == null ? url : progressKey;
            String currentKey = this.progressKey == null ? mUrl : this.progressKey;
            if (newKey != null && !newKey.equals(currentKey)) {
                saveProgress();
            }
            if (progressKey != null) setProgressKey(progressKey);
            if (headers != null && !headers.isEmpty()) {
                setUrl(url, headers);
            } else {
                setUrl(url);
            }
            if (mProgressManager != null) {
                // An empty progressKey also falls back to the URL for the resume lookup. With no
                // mProgressManager, playback starts from 0.
                String key = progressKey != null && !progressKey.isEmpty() ? progressKey : url;
                // The resume position is looked up before preparing, so the new address starts
                // from its saved progress.
                mCurrentPosition = mProgressManager.getSavedProgress(key);
            } else {
                mCurrentPosition = 0L;
            }
            // The existing player is prepared again, instead of the release and start that openUrl
            // performs.
            startPrepare(true);
            return;
        }
        openUrl(headers, url, progressKey);
    }

    public void setProgressKey(String progressKey) {
        this.progressKey = progressKey;
    }

    public void setExoRenderType(int exoRenderType) {
        this.exoRenderType = exoRenderType;
    }

    @Override
    public void setScreenScaleType(int scaleType) {
        super.setScreenScaleType(scaleType);
        AbstractPlayer player = mMediaPlayer;
        if (player instanceof MpvPlayer) {
            ((MpvPlayer) player).setScaleType(scaleType);
        }
    }

    /**
     * Posted onto the player container by scheduleLayoutRefresh and removed from it by release.
     */
    public final Runnable layoutRefresher = new MyVideoViewTask(this, 2);

}
