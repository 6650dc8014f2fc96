package androidx.base;

import android.view.View;
import android.widget.CompoundButton;

/** The custom-push dialog's mode switch: on asks for a live subscription (with EPG), off for a config. */
public final class PushCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final DialogTvPushCustomBinding binding;

    public PushCheckedChangeListener(DialogTvPushCustomBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean live) {
        // Only hints change; text already typed stays when switching.
        binding.nameInput.setHint(live ? "直播名称（可不填）" : "配置名称（可不填）");
        binding.urlInput.setHint(live ? "直播地址 例: https://.../live.m3u" : "配置地址 例: https://...");
        // GONE, not INVISIBLE, so the hidden EPG field takes no space.
        binding.epgInput.setVisibility(live ? View.VISIBLE : View.GONE);
    }
}
