package androidx.base;

import android.view.View;

import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.ui.dialog.TvCustomPushDialog;
import com.lxj.xpopup.core.BasePopupView;

import kotlin.text.StringsKt;

/** Confirm buttons of popups. Tag 14: TvCustomPushDialog hands the typed subscription on; 15: UpdatePromptDialog. */
public final class BindingClickListener implements View.OnClickListener {
    public final int tag;
    public final Object binding;
    public final BasePopupView dialog;

    public BindingClickListener(int tag, Object binding, BasePopupView dialog) {
        this.tag = tag;
        this.binding = binding;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Other tags do nothing.
        switch (tag) {
            case 14:
                confirmCustomPush();
                break;
            case 15:
                // The update prompt that may no longer be dismissed: confirming closes it for now;
                // it stays due, so it comes back on the next resume.
                dialog.dismiss();
                break;
        }
    }

    /** The address is required; a blank name takes the address. */
    private void confirmCustomPush() {
        // Tag 14 expects a DialogTvPushCustomBinding and a TvCustomPushDialog as the dialog.
        DialogTvPushCustomBinding b = (DialogTvPushCustomBinding) binding;
        // Trimmed, so an address of only spaces counts as empty.
        String url = StringsKt.trim(b.urlInput.getText()).toString();
        if (url.isEmpty()) {
            ToastUtils.showShort("请输入地址");
            return;
        }
        String name = StringsKt.trim(b.nameInput.getText()).toString();
        boolean live = b.modeSwitch.isChecked();
        // The name falls back to the address when it is blank after trimming.
        Subscription sub = new Subscription(name.isEmpty() ? url : name, url,
                live ? Subscription.TYPE_LIVE : Subscription.TYPE_VOD);
        // The EPG address is kept only for live subscriptions and may be empty.
        if (live) sub.setEpg(StringsKt.trim(b.epgInput.getText()).toString());
        // Dismissed before the listener is told, so the push is handled with the dialog already
        // closing.
        dialog.dismiss();
        ((TvCustomPushDialog) dialog).listener.onPush(sub);
    }
}
