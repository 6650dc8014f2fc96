/*
 * Keeps the mpv panel's root and its state text, buttons and tips. The view fields are filled in
 * bind, not in the public constructor.
 */
package androidx.base;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;

/** Binding of dialog_mpv_panel. */
public class DialogMpvPanelBinding implements ViewBinding {
    public final View root;
    /**
     * Not final, so bind can fill them after construction.
     */
    public TextView stateText, useButton, decoderButton, pinButton, decoderTip, pinTip;

    /**
     * Constructed directly, only root is set and every view field stays null until something
     * assigns them.
     */
    public DialogMpvPanelBinding(View root) {
        this.root = root;
    }

    public static DialogMpvPanelBinding bind(View root) {
        DialogMpvPanelBinding b = new DialogMpvPanelBinding(root);
        b.stateText = root.findViewById(R.id.mpv_state);
        b.useButton = root.findViewById(R.id.mpv_use);
        b.decoderButton = root.findViewById(R.id.mpv_decoder);
        b.pinButton = root.findViewById(R.id.mpv_pin);
        b.decoderTip = root.findViewById(R.id.mpv_decoder_tip);
        b.pinTip = root.findViewById(R.id.mpv_pin_tip);
        return b;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
