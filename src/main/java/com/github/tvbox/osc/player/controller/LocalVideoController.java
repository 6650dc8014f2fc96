/*
 * Drives the local player's overlay for LocalPlayActivity and works through the activity's own
 * state: it reads and sets currentIndex, reads videoList and calls playVideo(false) to switch
 * videos. Player state changes go three ways: playing or error clear the loading spinner through
 * message 1004, a finished video moves on to the next valid one, and going idle hides the action
 * bar. The action bar otherwise follows the controller's visibility, and a back press first hides
 * a shown controller. The external-player menu hands off to the activity's launch methods, and the
 * external panel only changes when refreshExternalPlayerUi runs after externalPlaying or
 * externalPlayerName are set.
 */
package com.github.tvbox.osc.player.controller;

import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.base.DrawerPanel;
import androidx.base.LoadingState;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.LocalPlayActivity;
import com.github.tvbox.osc.ui.dialog.ExternalPlayerTipDialog;
import com.github.tvbox.osc.ui.widget.MyBatteryView;
import com.github.tvbox.osc.ui.widget.PlayerTitleView;
import com.lxj.xpopup.XPopup;

import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;

/** Controller of the local player: title, progress bar, next/previous, playlist and external players. */
public class LocalVideoController extends BaseController {
    /** Player types of the external-player menu, in menu order after the system chooser. */
    public static final int[] EXTERNAL_TYPES = {10, 11, 12, 13};

    public final LocalPlayActivity activity;
    public PlayerTitleView titleView;
    public MyBatteryView batteryView;
    public View actionBar;
    public View externalPanel;
    public TextView externalText;
    public View loadingView;

    /**
     * While true, refreshExternalPlayerUi shows the external panel and keeps the loading spinner
     * off.
     */
    public boolean externalPlaying;
    public String externalPlayerName;
    /** A seek waiting for the player to be ready; the external player cancels it. */
    public boolean pendingSeek;
    public long pendingSeekPosition = -1;
    /**
     * Its waiting flag decides whether message 1004 shows the loading view; playing, error and an
     * external player all clear it.
     */
    public final LoadingState loadingState = new LoadingState();

    public LocalVideoController(LocalPlayActivity activity) {
        super(activity);
        this.activity = activity;
        titleView = new PlayerTitleView(activity);
        // The battery view sits in the title bar, just before the clock.
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                batteryView.getLayoutParams().width, batteryView.getLayoutParams().height);
        // The copied size keeps the battery view as large as it was in the layout, and the end
        // margin is half its height, e.g. 20 px high gives a 10 px gap.
        lp.setMarginEnd(lp.height / 2);
        ((android.view.ViewGroup) batteryView.getParent()).removeView(batteryView);
        // The view must leave its old parent before it can be added again; index childCount - 1
        // puts it just before the container's last child.
        titleView.titleContainer.addView(batteryView, titleView.titleContainer.getChildCount() - 1, lp);
        addControlComponent(titleView, new VodControlView(activity), new GestureView(activity));
        // showController posts this again 5 s after each show, so the controller hides itself when
        // left alone.
        hideRunnable = this::hide;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_local_control_view;
    }

    @Override
    protected void initView() {
        super.initView();
        batteryView = findViewById(R.id.battery_view);
        actionBar = findViewById(R.id.local_actions);
        externalPanel = findViewById(R.id.local_external_panel);
        externalText = findViewById(R.id.local_external_text);
        loadingView = findViewById(R.id.local_loading);
        findViewById(R.id.local_prev).setOnClickListener(v -> playPrevious());
        findViewById(R.id.local_next).setOnClickListener(v -> playNext());
        findViewById(R.id.local_playlist).setOnClickListener(v -> showPlaylist());
        findViewById(R.id.local_external).setOnClickListener(this::showExternalMenu);
        findViewById(R.id.local_external_again).setOnClickListener(v -> activity.handlePlayerReturn());
        // Drops the external player and plays the current video in the built-in player instead.
        findViewById(R.id.local_external_builtin).setOnClickListener(v -> {
            activity.resetPlayerState();
            activity.playVideo(false);
        });
    }

    public void setTitle(String title) {
        titleView.setTitle(title);
    }

    public void playNext() {
        // findNextValidIndex gives a negative value when no valid video follows, and then the
        // current video stays as it is.
        int next = activity.findNextValidIndex(activity.currentIndex + 1);
        if (next < 0) return;
        activity.currentIndex = next;
        activity.playVideo(false);
    }

    public void playPrevious() {
        // Walks back to the nearest index that is valid itself, where findNextValidIndex(i)
        // returns i. From index 3, if index 2 is not valid its lookup skips forward past 2, so
        // index 1 is tried next; when none is found, nothing changes.
        for (int i = activity.currentIndex - 1; i >= 0; i--) {
            if (activity.findNextValidIndex(i) == i) {
                activity.currentIndex = i;
                activity.playVideo(false);
                return;
            }
        }
    }

    /** The playlist as a side panel; a tap plays that video once the panel has closed. */
    public void showPlaylist() {
        // Without a drawer host the playlist cannot be shown and the tap does nothing.
        if (activity.drawerHost == null) return;
        hide();
        activity.drawerHost.showPanel(activity, new PlaylistPanel(activity), null);
    }

    public void showExternalMenu(View anchor) {
        // Position 0 is the system chooser, 1 to 4 are the named players and the last entry opens
        // the help dialog.
        String[] items = {"系统选择器", "MX Player", "VLC", "Kodi", "Reex", "外部播放器说明"};
        XPopup.Builder builder = new XPopup.Builder(activity);
        builder.popupInfo.atView = anchor;
        builder.asAttachList(items, (position, text) -> {
            if (position == 0) {
                activity.launchExternalPlayer();
            } else if (position <= EXTERNAL_TYPES.length) {
                activity.launchPlayerByType(EXTERNAL_TYPES[position - 1]);
            } else {
                new ExternalPlayerTipDialog(activity).show();
            }
        }).show();
    }

    /** Shows "playing in X" with the choice to reopen it or to play here, or hides it. */
    public void refreshExternalPlayerUi() {
        externalPanel.setVisibility(externalPlaying ? VISIBLE : GONE);
        externalText.setText(externalPlaying ? "正在使用 " + externalPlayerName + " 播放" : "");
        if (externalPlaying) {
            // Clearing waiting as well keeps a later message 1004 from showing the spinner over
            // the external panel.
            loadingState.waiting = false;
            loadingView.setVisibility(GONE);
        }
    }

    public void onScreenConfigChanged() {
        // The bars are laid out again for the new width.
        requestLayout();
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Handled on the main looper, so a state change can ask for the loading view without
        // touching it directly.
        if (msg.what == 1004) {
            loadingView.setVisibility(loadingState.waiting ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // Playing or an error both end the wait for the first frame.
        if (playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_ERROR) {
            loadingState.waiting = false;
            handler.sendEmptyMessage(1004);
        } else if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            // At the last video playNext finds nothing, so playback just stops there.
            playNext();
        } else if (playState == VideoView.STATE_IDLE) {
            // Going idle (release on next/previous) marks the controller hidden without
            // onVisibilityChanged, so the bar goes with it.
            actionBar.setVisibility(GONE);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        // The action bar shows and hides together with the title and progress bar.
        actionBar.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /** Back hides a shown controller; the screen closes only when it is hidden. */
    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so a second press is needed to leave the screen.
        if (isShowing()) {
            hide();
            return true;
        }
        return false;
    }

    /** The videos of the folder; the one playing is marked. */
    public static class PlaylistPanel extends DrawerPanel {
        public final LocalPlayActivity activity;

        public PlaylistPanel(LocalPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public int layoutId() {
            return R.layout.panel_local_playlist;
        }

        @Override
        public void bind(View root) {
            android.widget.ListView list = root.findViewById(R.id.playlist_list);
            // The names are in videoList order, so a list position is also the index of that
            // video.
            String[] names = new String[activity.videoList.size()];
            for (int i = 0; i < names.length; i++) {
                String name = activity.videoList.get(i).getDisplayName();
                names[i] = (i == activity.currentIndex ? "▶ " : "") + name;
            }
            list.setAdapter(new android.widget.ArrayAdapter<>(activity, R.layout.item_local_playlist, names));
            // Playback starts only after the panel has fully closed, through closeThen.
            list.setOnItemClickListener((parent, view, position, id) -> host.closeThen(() -> {
                activity.currentIndex = position;
                activity.playVideo(false);
            }));
        }
    }
}
