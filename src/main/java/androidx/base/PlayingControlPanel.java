/*
 * Fills a control sheet's views from its binding: one chip per speed and per scale goes into two
 * flow groups, and each tap updates the video view and moves the selection mark within its group.
 * The engine button switches the player type and relabels the engine line, replay restarts the
 * video, and next closes the sheet before asking the activity for the next episode. setup must be
 * called once after construction, because each call adds another full set of chips.
 */
package androidx.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.controller.VodController;
import com.github.tvbox.osc.ui.activity.DetailActivity;
import com.github.tvbox.osc.ui.widget.SafeFlowLayout;

/** The playback control sheet: speed, picture scale, engine switch, replay and next episode. */
public class PlayingControlPanel {
    public static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    /** Labels in the order of VideoView's SCREEN_SCALE_* values. */
    public static final String[] SCALES = {"默认", "16:9", "4:3", "填充", "原始", "裁剪"};

    public final DialogPlayingControlBinding binding;
    public final VodController controller;
    public final MyVideoView videoView;
    public final DetailActivity activity;
    public final Runnable close;
    /** The only caller passes false; what true would change is not known. */
    public final boolean flag;

    public PlayingControlPanel(DialogPlayingControlBinding binding, VodController controller, MyVideoView videoView,
                               DetailActivity activity, Runnable close, boolean flag) {
        this.binding = binding;
        this.controller = controller;
        this.videoView = videoView;
        this.activity = activity;
        this.close = close;
        this.flag = flag;
    }

    public void setup() {
        for (float speed : SPEEDS) {
            // speed + "x" prints the float, so 1f becomes "1.0x"; the chip starts marked only when
            // its speed exactly equals the view's current speed.
            TextView chip = addChoice(binding.speedGroup, speed + "x", speed == videoView.getSpeed());
            chip.setOnClickListener(v -> {
                videoView.setSpeed(speed);
                select(binding.speedGroup, v);
                // Lets the controller redraw its on-screen display, which can show the speed.
                controller.onScreenDisplayChanged();
            });
        }
        for (int i = 0; i < SCALES.length; i++) {
            final int scale = i;
            // Scale chips all start unmarked; one is marked only after a tap.
            TextView chip = addChoice(binding.scaleGroup, SCALES[i], false);
            chip.setOnClickListener(v -> {
                videoView.setScreenScaleType(scale);
                select(binding.scaleGroup, v);
            });
        }
        refreshEngine();
        binding.engineButton.setOnClickListener(v -> {
            // The label is refreshed after the switch so that it names the engine now in use.
            videoView.switchPlayerType();
            refreshEngine();
        });
        binding.replayButton.setOnClickListener(v -> videoView.replay(true));
        binding.nextButton.setOnClickListener(v -> {
            close.run();
            activity.playNext();
        });
        binding.closeButton.setOnClickListener(v -> close.run());
    }

    public void refreshEngine() {
        // Reads the engine from the media player now in use, for example "当前播放器：mpv（硬解）" for mpv
        // with hardware decoding.
        boolean mpv = videoView.getMediaPlayer() instanceof MpvPlayer;
        binding.engineText.setText("当前播放器：" + (mpv ? "mpv" + (videoView.isHardwareDecoding() ? "（硬解）" : "（软解）") : "系统播放器"));
    }

    public static TextView addChoice(SafeFlowLayout group, String label, boolean selected) {
        // The chip is inflated without a parent, so the margin params below are what the flow
        // layout uses; they leave 8 dp of spacing to the right of and below each chip.
        TextView chip = (TextView) View.inflate(group.getContext(), R.layout.item_player_choice, null);
        chip.setText(label);
        chip.setSelected(selected);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, ViewUtils.dp2px(8), ViewUtils.dp2px(8));
        group.addView(chip, lp);
        return chip;
    }

    public static void select(ViewGroup group, View chosen) {
        // Marks only the chosen child and clears all the others, so each group must hold just its
        // own chips.
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setSelected(group.getChildAt(i) == chosen);
        }
    }
}
