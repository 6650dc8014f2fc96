/*
 * Keeps the live settings dialog's root and its source, scale and timeout rows, found once through
 * bind.
 */
package androidx.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;

/** View binding of dialog_live_setting: the three setting rows. */
public final class DialogLiveSettingBinding implements ViewBinding {
    public final View root;
    public final TextView source;
    public final TextView scale;
    public final TextView timeout;

    /**
     * An id missing from the layout leaves that row's field null.
     */
    private DialogLiveSettingBinding(View root) {
        this.root = root;
        source = root.findViewById(R.id.live_setting_source);
        scale = root.findViewById(R.id.live_setting_scale);
        timeout = root.findViewById(R.id.live_setting_timeout);
    }

    public static DialogLiveSettingBinding bind(View view) {
        return new DialogLiveSettingBinding(view);
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
