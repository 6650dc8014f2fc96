/*
 * Binds the three rows of the live settings sheet: each click changes one setting, then refresh
 * redraws all three labels from the activity and Hawk. init wires the listeners and fills the
 * labels once.
 */
package androidx.base;

import com.github.tvbox.osc.ui.activity.LiveActivity;
import com.orhanobut.hawk.Hawk;

/**
 * The live settings sheet: source (next source of the playing channel), picture scale (saved as
 * live_scale and applied to the player) and connect timeout (live_connect_timeout, seconds; 0 waits
 * for the player and retries after 30 s).
 */
public class LiveSettingHelper {
    static final String[] SCALES = {"默认", "16:9", "4:3", "填充", "原始", "裁剪"};
    static final int[] TIMEOUTS = {0, 2, 4, 8, 15};

    private final LiveActivity activity;
    private final DialogLiveSettingBinding binding;

    public LiveSettingHelper(LiveActivity activity, DialogLiveSettingBinding binding) {
        this.activity = activity;
        this.binding = binding;
    }

    public void init() {
        binding.source.setOnClickListener(v -> {
            if (activity.canSwitchSource()) {
                activity.switchToNextSource();
            } else {
                ToastUtils.showShort("当前频道只有一个线路");
            }
            // Refreshed either way, so the row shows the source index the switch left.
            refresh();
        });
        binding.scale.setOnClickListener(v -> {
            // Steps through SCALES by index, with 5 wrapping to 0; the same index labels the row
            // and is passed as the player's scale type.
            int scale = (Hawk.get("live_scale", 0) + 1) % SCALES.length;
            Hawk.put("live_scale", scale);
            activity.videoView.setScreenScaleType(scale);
            refresh();
        });
        binding.timeout.setOnClickListener(v -> {
            int current = Hawk.get("live_connect_timeout", 4);
            // Takes the first TIMEOUTS value above the stored one, else wraps to 0: 4 gives 8, a
            // stored 5 gives 8, and 15 gives 0.
            int next = TIMEOUTS[0];
            for (int t : TIMEOUTS) {
                if (t > current) {
                    next = t;
                    break;
                }
            }
            Hawk.put("live_connect_timeout", next);
            refresh();
        });
        refresh();
    }

    void refresh() {
        if (activity.currentChannel != null) {
            // sourceIndex counts from zero, so index 0 of 3 sources reads 1/3.
            binding.source.setText("线路：" + (activity.currentChannel.sourceIndex + 1) + "/" + activity.currentChannel.getSourceCount());
        }
        // Rests on live_scale holding an index within SCALES.
        binding.scale.setText("画面比例：" + SCALES[Hawk.get("live_scale", 0)]);
        int timeout = Hawk.get("live_connect_timeout", 4);
        // 0 gets its own label instead of a count of seconds.
        binding.timeout.setText("连接超时：" + (timeout == 0 ? "不限" : timeout + "秒"));
    }
}
