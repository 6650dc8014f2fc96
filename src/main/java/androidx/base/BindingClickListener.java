package androidx.base;

import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

/** R8-merged click listener holding a dialog's binding, switching on the tag. */
public class BindingClickListener implements View.OnClickListener {
    public final int tag;
    public final Object binding;
    public final BasePopupView dialog;

    public BindingClickListener(int tag, Object binding, BasePopupView dialog) {
        this.tag = tag;
        this.binding = binding;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (tag) {
            case 15:
                // The update prompt that may no longer be dismissed: confirming closes it for now;
                // it stays due, so it comes back on the next resume.
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
