/*
 * Handles the subscription dialog's two buttons, choosing the action by the tag given at
 * construction. Tag 1 fills the URL field from the first clipboard item. Any other tag trims and
 * checks the three fields, passes them to the dialog's listener field (which may be null) and then
 * dismisses the dialog.
 */
package androidx.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.github.tvbox.osc.ui.dialog.SubscriptionDialog;

/** The buttons of SubscriptionDialog: 0 confirms, 1 pastes a URL from the clipboard. */
public final class SubscriptionClickListener implements View.OnClickListener {
    private final SubscriptionDialog dialog;
    private final DialogInputSubscriptionBinding binding;
    private final int tag;

    public SubscriptionClickListener(SubscriptionDialog dialog, DialogInputSubscriptionBinding binding, int tag) {
        this.dialog = dialog;
        this.binding = binding;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        if (tag == 1) {
            ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm == null ? null : cm.getPrimaryClip();
            // Every step guards against null. No clipboard service, no clip, or a clip with no
            // items all leave text null, which the check below turns into a toast.
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
            if (text == null || text.toString().trim().isEmpty()) {
                ToastUtils.showShort("剪贴板为空");
                return;
            }
            binding.contentInput.setText(text.toString().trim());
            return;
        }
        String title = binding.titleInput.getText().toString().trim();
        String url = binding.contentInput.getText().toString().trim();
        String note = binding.noteInput.getText().toString().trim();
        // A mistake keeps the dialog open so it can be corrected.
        if (title.isEmpty()) {
            ToastUtils.showShort("请输入名称");
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            ToastUtils.showShort("请输入正确的订阅地址");
            return;
        }
        if (dialog.listener != null) {
            dialog.listener.onConfirm(title, url, note);
        }
        // The dialog is dismissed even when no listener is set, so the input is then dropped.
        dialog.dismiss();
    }
}
