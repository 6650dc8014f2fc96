/*
 * Keeps the custom TV push dialog's root, mode switch, three input fields and two buttons. The
 * private constructor runs the lookups, and bind is the only way to reach it.
 */
package androidx.base;

import android.view.View;
import android.widget.CompoundButton;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.widget.ClearEditText;

/** Binding of dialog_tv_push_custom. */
public final class DialogTvPushCustomBinding implements ViewBinding {
    public final View root;
    /** Off: a config subscription; on: a live one. */
    public final CompoundButton modeSwitch;
    /**
     * The name and URL inputs are ClearEditText, and their lookups return that widget type
     * directly.
     */
    public final ClearEditText nameInput;
    public final ClearEditText urlInput;
    /** Only live subscriptions carry an EPG address. */
    public final ClearEditText epgInput;
    public final View cancelButton;
    public final View confirmButton;

    /**
     * Each view is found under root, and an id missing from the layout leaves its field null.
     */
    private DialogTvPushCustomBinding(View root) {
        this.root = root;
        modeSwitch = root.findViewById(R.id.mode_switch);
        nameInput = root.findViewById(R.id.name_input);
        urlInput = root.findViewById(R.id.url_input);
        epgInput = root.findViewById(R.id.epg_input);
        cancelButton = root.findViewById(R.id.cancel_button);
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    public static DialogTvPushCustomBinding bind(View root) {
        return new DialogTvPushCustomBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
