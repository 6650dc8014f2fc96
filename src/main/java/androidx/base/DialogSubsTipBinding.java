/*
 * Keeps the subtitle tip dialog's root and its confirm button, looked up in bind.
 */
package androidx.base;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;

/** Binding of dialog_subs_tip. */
public class DialogSubsTipBinding implements ViewBinding {
    public final View root;
    public final View confirmButton;

    public DialogSubsTipBinding(View root, View confirmButton) {
        this.root = root;
        this.confirmButton = confirmButton;
    }

    public static DialogSubsTipBinding bind(View root) {
        // The confirm button is null when the layout lacks R.id.subs_tip_confirm.
        return new DialogSubsTipBinding(root, root.findViewById(R.id.subs_tip_confirm));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
