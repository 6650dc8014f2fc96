/*
 * Wires the mpv panel's buttons to MyVideoView and keeps the panel's text and button states in
 * step with the player. setup must run once after the binding exists: it sets the listeners and
 * calls refresh. Each button acts on the video view and then calls refresh, so the state is always
 * read back from the view rather than tracked here. The two static tips feed MpvFeatureTipDialog.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.controller.VodController;
import com.github.tvbox.osc.ui.dialog.MpvFeatureTipDialog;

/** The mpv options sheet: play with mpv, switch its decoder, keep mpv for this video, and the feature tips. */
public class MpvPanelController {
    public static final MpvFeatureTip DECODER_TIP = new MpvFeatureTip("硬解与软解",
            "切换 mpv 的解码方式，播放中切换不会重新打开视频。",
            "优点", "硬解省电、发热小；软解兼容性更好。", "缺点", "部分设备硬解会花屏或黑屏。");
    public static final MpvFeatureTip PIN_TIP = new MpvFeatureTip("固定使用 mpv",
            "开启后切换解码只在 mpv 内进行，不再换回系统播放器。", "适用", "系统播放器无法播放的格式。", null, null);

    public final DialogMpvPanelBinding binding;
    public final VodController controller;
    public final MyVideoView videoView;

    public MpvPanelController(DialogMpvPanelBinding binding, VodController controller, MyVideoView videoView) {
        this.binding = binding;
        this.controller = controller;
        this.videoView = videoView;
    }

    public void setup() {
        binding.useButton.setOnClickListener(v -> {
            videoView.startPlayback(null);
            refresh();
        });
        binding.decoderButton.setOnClickListener(v -> {
            videoView.switchPlayerType();
            refresh();
        });
        binding.pinButton.setOnClickListener(v -> {
            // The toggle is based on the view's own pinnedMpv, so this class keeps no copy that
            // could drift.
            videoView.setPinnedMpv(!videoView.pinnedMpv);
            refresh();
        });
        binding.decoderTip.setOnClickListener(v -> showTip(v, DECODER_TIP));
        binding.pinTip.setOnClickListener(v -> showTip(v, PIN_TIP));
        refresh();
    }

    public void refresh() {
        // mpv is detected by the player's class, so while mpv is already in use the use button is
        // disabled.
        boolean mpv = videoView.getMediaPlayer() instanceof MpvPlayer;
        // Hardware or software decoding is shown only while mpv is active.
        binding.stateText.setText(mpv ? "正在使用 mpv（" + (videoView.isHardwareDecoding() ? "硬解" : "软解") + "）" : "正在使用系统播放器");
        binding.useButton.setEnabled(!mpv);
        binding.pinButton.setSelected(videoView.pinnedMpv);
    }

    public static void showTip(View anchor, MpvFeatureTip tip) {
        // The dialog takes its context from the clicked view.
        new MpvFeatureTipDialog(anchor.getContext(), tip).show();
    }
}
