/*
 * Bottom sheet of playback controls on the detail screen. It binds its layout and passes the
 * controller, the video view, the host activity and a PopupAction wrapping this dialog to
 * PlayingControlPanel, whose setup() wires the controls.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;

import androidx.base.DialogPlayingControlBinding;
import androidx.base.PlayingControlPanel;
import androidx.base.PopupAction;
import androidx.base.PopupViewUtils;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.controller.VodController;
import com.github.tvbox.osc.ui.activity.DetailActivity;
import com.lxj.xpopup.core.BottomPopupView;

public class PlayingControlDialog extends BottomPopupView {
    public final VodController controller;
    public final MyVideoView videoView;
    public final DetailActivity activity;

    public PlayingControlDialog(Context context,
                                VodController controller,
                                MyVideoView videoView) {
        super(context);
        // The context must be a DetailActivity. Any other context throws ClassCastException here,
        // before the popup is built.
        this.activity = (DetailActivity) context;
        this.controller = controller;
        this.videoView = videoView;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_playing_control;
    }

    @Override
    public final void onCreate() {
        PopupViewUtils.prepare(getPopupImplView());
        getPopupImplView().setBackgroundResource(R.drawable.bg_dialog_player_panel);
        DialogPlayingControlBinding binding = DialogPlayingControlBinding.bind(getPopupImplView());
        // setup() runs after prepare and the background change, so the panel is wired against the
        // final styled root view.
        new PlayingControlPanel(binding, controller, videoView, activity, new PopupAction(this, 1), false).setup();
    }
}
