/*
 * Centered input popup for a subscription entry. It prefills the title, the content and an
 * optional note, shows or hides the note area, and wires a cancel button plus two action buttons.
 * Both action buttons get a SubscriptionClickListener built with this dialog and the binding,
 * which gives them access to the edited fields. One is constructed with 0 and the other with 1.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;

import androidx.base.DialogInputSubscriptionBinding;
import androidx.base.PopupClickListener;
import androidx.base.SubscriptionCallback;
import androidx.base.SubscriptionClickListener;

import com.github.tvbox.osc.R;
import com.lxj.xpopup.core.CenterPopupView;

public class SubscriptionDialog extends CenterPopupView {
    public final String title;
    public final String content;
    public final boolean noteVisible;
    public final String note;
    public final SubscriptionCallback listener;

    /**
     * A null content or note is stored as an empty string, so onCreate() can call isEmpty() without a
     * null check; title gets no such guard.
     */
    public SubscriptionDialog(Context context,
                              String title,
                              String content,
                              boolean noteVisible,
                              String note,
                              SubscriptionCallback listener) {
        super(context);
        this.title = title;
        this.content = content != null ? content : "";
        this.noteVisible = noteVisible;
        this.note = note != null ? note : "";
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_input_subscription;
    }

    @Override
    public final void onCreate() {
        DialogInputSubscriptionBinding binding = DialogInputSubscriptionBinding.bind(getPopupImplView());
        binding.titleInput.setText(title);
        // Places the cursor after the prefilled title, so typing appends to it.
        binding.titleInput.setSelection(title.length());
        // Empty content leaves the content field as the layout defines it, with no text set and no
        // cursor move.
        if(!content.isEmpty()) {
            binding.contentInput.setText(content);
            binding.contentInput.setSelection(content.length());
        }
        // When noteVisible is false, the note layout is GONE and the stored note is never written
        // into the view.
        if(noteVisible) {
            binding.noteLayout.setVisibility(VISIBLE);
            if(!note.isEmpty()) {
                binding.noteInput.setText(note);
            }
        }else{
            binding.noteLayout.setVisibility(GONE);
        }
        binding.cancelButton.setOnClickListener(new PopupClickListener(this, 17));
        // Confirm and secondary share one listener class and differ only in the constructor's last
        // argument.
        binding.confirmButton.setOnClickListener(new SubscriptionClickListener(this, binding, 0));
        binding.secondaryButton.setOnClickListener(new SubscriptionClickListener(this, binding, 1));
    }

}
