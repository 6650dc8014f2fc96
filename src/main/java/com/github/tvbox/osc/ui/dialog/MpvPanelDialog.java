/*
 * Bottom sheet that hosts the mpv panel. It keeps the player's VodController and MyVideoView and,
 * once the layout is inflated, hands them with a view binding to MpvPanelController, whose setup()
 * wires the controls.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;

import androidx.base.DialogMpvPanelBinding;
import androidx.base.MpvPanelController;
import androidx.base.PopupViewUtils;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.controller.VodController;
import com.lxj.xpopup.core.BottomPopupView;

public class MpvPanelDialog extends BottomPopupView {
    public final VodController controller;
    public final MyVideoView videoView;

    public MpvPanelDialog(Context context, VodController controller, MyVideoView videoView) {
        super(context);
        this.controller = controller;
        this.videoView = videoView;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_mpv_panel;
    }

    @Override
    public final void onCreate() {
        // The impl view is prepared and given the player-panel background before the binding is
        // made, so the controller works on the styled root view.
        PopupViewUtils.prepare(getPopupImplView());
        getPopupImplView().setBackgroundResource(R.drawable.bg_dialog_player_panel);
        DialogMpvPanelBinding binding = DialogMpvPanelBinding.bind(getPopupImplView());
        new MpvPanelController(binding, controller, videoView).setup();
    }
}
