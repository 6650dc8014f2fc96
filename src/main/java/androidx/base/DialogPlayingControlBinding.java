/*
 * Keeps the playing-control dialog's root, its speed and scale groups, and its engine, replay,
 * next and close views. The lookups happen in bind.
 */
package androidx.base;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.widget.SafeFlowLayout;

/** Binding of dialog_playing_control. */
public class DialogPlayingControlBinding implements ViewBinding {
    public final View root;
    /**
     * Typed as SafeFlowLayout, so each lookup returns that widget class.
     */
    public SafeFlowLayout speedGroup, scaleGroup;
    public TextView engineText, engineButton, replayButton, nextButton, closeButton;

    /**
     * Calling this directly leaves every view field null, and only bind fills them.
     */
    public DialogPlayingControlBinding(View root) {
        this.root = root;
    }

    public static DialogPlayingControlBinding bind(View root) {
        DialogPlayingControlBinding b = new DialogPlayingControlBinding(root);
        b.speedGroup = root.findViewById(R.id.control_speed);
        b.scaleGroup = root.findViewById(R.id.control_scale);
        b.engineText = root.findViewById(R.id.control_engine_text);
        b.engineButton = root.findViewById(R.id.control_engine);
        b.replayButton = root.findViewById(R.id.control_replay);
        b.nextButton = root.findViewById(R.id.control_next);
        b.closeButton = root.findViewById(R.id.control_close);
        return b;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
