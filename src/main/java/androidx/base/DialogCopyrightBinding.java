package androidx.base;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;

/** View binding of layout dialog_copyright. */
public class DialogCopyrightBinding implements ViewBinding {

    public final View rootView;
    public final View button;

    private DialogCopyrightBinding(View rootView, View button) {
        this.rootView = rootView;
        this.button = button;
    }

    public static DialogCopyrightBinding bind(View rootView) {
        // The button is null when the layout has no R.id.button view.
        return new DialogCopyrightBinding(rootView, rootView.findViewById(R.id.button));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
