/*
 * Keeps the update prompt dialog's root with its message and notice texts, divider, close and
 * confirm buttons and QR code image. The private constructor runs the lookups, and bind reaches
 * it.
 */
package androidx.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;

/** ViewBinding of dialog_update_prompt. */
public final class DialogUpdatePromptBinding implements ViewBinding {
    public final View root;
    public final TextView messageText;
    public final View closeButton;
    public final TextView noticeText;
    /**
     * Kept separate from noticeText so the divider can be shown or hidden on its own.
     */
    public final View noticeDivider;
    public final View confirmButton;
    public final ImageView qrCodeImage;

    /**
     * Lookups run once here, and a missing id leaves its field null.
     */
    private DialogUpdatePromptBinding(View root) {
        this.root = root;
        messageText = root.findViewById(R.id.message_text);
        closeButton = root.findViewById(R.id.close_button);
        noticeText = root.findViewById(R.id.notice_text);
        noticeDivider = root.findViewById(R.id.notice_divider);
        confirmButton = root.findViewById(R.id.confirm_button);
        qrCodeImage = root.findViewById(R.id.qr_code_image);
    }

    public static DialogUpdatePromptBinding bind(View root) {
        return new DialogUpdatePromptBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
