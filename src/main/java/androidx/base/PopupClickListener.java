package androidx.base;

import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

/** Click listener of the popups, switching on the tag; every tag written here just dismisses. */
public class PopupClickListener implements View.OnClickListener {

    public final BasePopupView dialog;
    public final int tag;

    public PopupClickListener(BasePopupView dialog, int tag) {
        this.dialog = dialog;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        switch (tag) {
            // The dialog must be an AppDisabledDialog; it is dismissed before its exit callback
            // runs.
            case 0:
                // AppDisabledDialog's exit button.
                dialog.dismiss();
                ((com.github.tvbox.osc.ui.dialog.AppDisabledDialog) dialog).exitListener.onExit();
                break;
            // The dialog must be a LastViewedDialog; its context is still used after dismiss to
            // start DetailActivity.
            case 9:
                // LastViewedDialog: open the last watched video.
                dialog.dismiss();
                com.github.tvbox.osc.ui.activity.DetailActivity.start(dialog.getContext(),
                        ((com.github.tvbox.osc.ui.dialog.LastViewedDialog) dialog).vodInfo);
                break;
            default:
                // CopyrightDialog (2) and the other "close" buttons.
                dialog.dismiss();
                break;
        }
    }
}
