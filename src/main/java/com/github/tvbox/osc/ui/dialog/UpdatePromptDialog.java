/*
 * Centered update prompt, opened from MainActivity, that registers itself in UpdatePromptState
 * when created. With allowDismiss it shows only a close button; otherwise it shows a notice, a
 * divider and a confirm button instead. A QR image from the app assets is shown if it loads. On
 * dismiss it clears the shared state and, for a closable prompt that was actually created, records
 * one dismissal and pushes the next due time 30 days ahead.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.base.AppLog;
import androidx.base.AppVersion;
import androidx.base.BindingClickListener;
import androidx.base.DialogUpdatePromptBinding;
import androidx.base.PopupClickListener;
import androidx.base.UpdatePromptState;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.lxj.xpopup.core.CenterPopupView;
import com.orhanobut.hawk.Hawk;

import java.io.InputStream;

public final class UpdatePromptDialog extends CenterPopupView {
    public final boolean allowDismiss;
    /**
     * shown is set in onCreate, and dismissed is set after the first counted dismissal. Together
     * they make onDismiss count at most once per instance, and never for a prompt that was not
     * created.
     */
    public boolean shown;
    public boolean dismissed;

    public UpdatePromptDialog(MainActivity context, boolean allowDismiss) {
        super(context);
        this.allowDismiss = allowDismiss;
    }

    public final boolean getAllowDismiss() {
        return allowDismiss;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_update_prompt;
    }

    @Override
    public final void onCreate() {
        // Registered as the current dialog on creation; onDismiss() clears it only if it still points to
        // this instance.
        UpdatePromptState.dialog = this;
        DialogUpdatePromptBinding binding = DialogUpdatePromptBinding.bind(getPopupImplView());
        shown = true;
        binding.messageText.setText(getContext().getString(R.string.update_prompt_message, AppVersion.getVersionName()));
        if (allowDismiss) {
            binding.closeButton.setVisibility(VISIBLE);
            binding.noticeText.setVisibility(GONE);
            binding.noticeDivider.setVisibility(GONE);
            binding.confirmButton.setVisibility(GONE);
            binding.closeButton.setOnClickListener(new PopupClickListener(this, 21));
        } else {
            binding.closeButton.setVisibility(GONE);
            binding.noticeText.setVisibility(VISIBLE);
            binding.noticeDivider.setVisibility(VISIBLE);
            binding.confirmButton.setVisibility(VISIBLE);
            binding.confirmButton.setOnClickListener(new BindingClickListener(15, binding, this));
        }

        Context context = getContext();
        Bitmap qrBitmap = null;
        try {
            // The asset stream is closed on both paths. On a decode failure it is closed, any
            // close failure is attached as suppressed, and the original throwable is rethrown.
            InputStream inputStream = context.getAssets().open("qrcode_up.jpg");
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Throwable e) {
                try { inputStream.close(); } catch (Throwable closeError) { e.addSuppressed(closeError); }
                throw e;
            }
            inputStream.close();
            qrBitmap = bitmap;
        } catch (Exception e) {
            Log.e("UpdatePromptHelper", "加载二维码失败: qrcode_up.jpg");
            AppLog.e("UpdatePromptHelper", e);
        }
        if (qrBitmap != null) {
            binding.qrCodeImage.setImageBitmap(qrBitmap);
            binding.qrCodeImage.setVisibility(VISIBLE);
        } else {
            binding.qrCodeImage.setVisibility(GONE);
        }
    }

    @Override
    public final void onDismiss() {
        // The shared reference is cleared only if it still points here, so a newer prompt
        // registered in the meantime is kept.
        if (UpdatePromptState.dialog == this) {
            UpdatePromptState.dialog = null;
        }
        // showing is reset on every dismiss, whatever the dismiss mode.
        UpdatePromptState.showing = false;
        // Counts only closable prompts that were created and not yet counted. The next due time is
        // now + 2,592,000,000 ms, which is 30 days.
        if (allowDismiss && shown && !dismissed) {
            // The stored count is read as a Number, so any numeric type works. When no count
            // exists it starts at 0, and the first dismissal stores 1.
            Hawk.put("update_prompt_dismiss_count", ((Number) Hawk.get("update_prompt_dismiss_count", 0)).intValue() + 1);
            Hawk.put("update_prompt_next_due_ms", System.currentTimeMillis() + 2592000000L);
            dismissed = true;
        }
    }
}
