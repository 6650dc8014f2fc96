/*
 * One listener class serves both buttons of CastListDialog, and the tag fixed at construction
 * picks the action.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.dialog.CastListDialog;

/** The cast dialog's buttons: 0 close, 1 search again. */
public final class CastDialogClickListener implements View.OnClickListener {
    public final CastListDialog dialog;
    public final int tag;

    public CastDialogClickListener(CastListDialog dialog, int tag) {
        this.dialog = dialog;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        // Tag 0 dismisses the dialog; every other tag, not only 1, restarts the device search.
        if (tag == 0) {
            dialog.dismiss();
        } else {
            dialog.startSearch();
        }
    }
}
