/*
 * Centered popup for a custom TV push, opened from a TvSyncActivity. Changes to the mode switch go
 * to a listener that holds the binding, and cancel goes to a popup listener. Confirm goes to a
 * listener given both the binding and this dialog, whose callback is kept in a public field.
 */
package com.github.tvbox.osc.ui.dialog;

import androidx.base.BindingClickListener;
import androidx.base.DialogTvPushCustomBinding;
import androidx.base.PopupClickListener;
import androidx.base.PushCheckedChangeListener;
import androidx.base.TvPushCallback;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.TvSyncActivity;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * TV 自定义推送弹窗。
 */
public final class TvCustomPushDialog extends CenterPopupView {

    public final TvPushCallback listener;

    public TvCustomPushDialog(TvSyncActivity context,
                              TvPushCallback callback) {
        super(context);
        this.listener = callback;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_tv_push_custom;
    }

    @Override
    public final void onCreate() {
        DialogTvPushCustomBinding binding = DialogTvPushCustomBinding.bind(getPopupImplView());
        // The switch listener receives the whole binding, so a mode change can act on other views
        // in the same layout.
        binding.modeSwitch.setOnCheckedChangeListener(new PushCheckedChangeListener(binding));

        binding.cancelButton.setOnClickListener(new PopupClickListener(this, 19));
        binding.confirmButton.setOnClickListener(new BindingClickListener(14, binding, this));
    }
}
