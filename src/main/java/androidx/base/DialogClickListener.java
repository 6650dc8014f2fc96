/*
 * One listener type serves two dialogs, and the constructor used sets its tag. The display-dialog
 * constructor supplies the toggle view, hook and dialog that tag 2 uses. The detail-dialog
 * constructor fixes the tag at 0 and keeps the poster URL for a full-screen DialogWrapper preview.
 */
package androidx.base;

import android.view.View;
import android.widget.TextView;

import com.github.tvbox.osc.ui.dialog.ScreenDisplayDialog;
import com.github.tvbox.osc.ui.dialog.VideoDetailDialog;

/** Click listener of the player dialogs: tag 2 flips an on-screen display toggle, 0 opens the poster preview. */
public class DialogClickListener implements View.OnClickListener {
    public final int tag;
    public ScreenDisplayDialog displayDialog;
    public TextView toggle;
    public ScreenDisplayToggle hook;
    public VideoDetailDialog detailDialog;
    public String posterUrl;

    public DialogClickListener(ScreenDisplayDialog dialog, int tag, TextView toggle, ScreenDisplayToggle hook) {
        this.tag = tag;
        this.displayDialog = dialog;
        this.toggle = toggle;
        this.hook = hook;
    }

    public DialogClickListener(VideoDetailDialog dialog, DialogVideoDetailBinding binding, String posterUrl) {
        this.tag = 0;
        this.detailDialog = dialog;
        this.posterUrl = posterUrl;
    }

    @Override
    public void onClick(View v) {
        if (tag == 2) {
            // The toggle's selected state holds the current setting, so the new value is its
            // negation.
            boolean show = !toggle.isSelected();
            toggle.setSelected(show);
            // The hook applies the new state before the dialog's callback runs, so the callback
            // sees the setting already changed.
            hook.apply(show);
            displayDialog.callback.onScreenDisplayChanged();
        } else {
            // Built on the detail dialog's context so the preview opens over it.
            new DialogWrapper(detailDialog.getContext(), posterUrl).show();
        }
    }
}
