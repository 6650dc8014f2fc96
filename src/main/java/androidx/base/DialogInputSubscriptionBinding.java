/*
 * Finds the subscription input dialog's three text fields, note section and three buttons once.
 * The private constructor, reached only through bind, does the lookups, so callers read fields
 * instead of calling findViewById again.
 */
package androidx.base;

import android.view.View;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;

/** View binding of dialog_input_subscription (SubscriptionDialog). */
public final class DialogInputSubscriptionBinding implements ViewBinding {
    public final View root;
    public final EditText titleInput;
    public final EditText contentInput;
    public final View noteLayout;
    public final EditText noteInput;
    public final View cancelButton;
    public final View confirmButton;
    public final View secondaryButton;

    /**
     * Each lookup searches the root's subtree, and an id missing from the inflated layout leaves
     * its field null.
     */
    private DialogInputSubscriptionBinding(View root) {
        this.root = root;
        titleInput = root.findViewById(R.id.title_input);
        contentInput = root.findViewById(R.id.content_input);
        noteLayout = root.findViewById(R.id.note_layout);
        noteInput = root.findViewById(R.id.note_input);
        cancelButton = root.findViewById(R.id.cancel_button);
        confirmButton = root.findViewById(R.id.confirm_button);
        secondaryButton = root.findViewById(R.id.secondary_button);
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static DialogInputSubscriptionBinding bind(View root) {
        return new DialogInputSubscriptionBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
