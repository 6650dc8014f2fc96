package androidx.base;

import com.github.tvbox.osc.ui.dialog.ChooseSourceDialog;

/** Item clicks of the dialogs' lists, told apart by tag. */
public final class ItemClickHandler {
    private final Object host;
    private final int tag;

    public ItemClickHandler(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    public void onItemClick(int position, Object item) {
        switch (tag) {
            case 8: {
                ChooseSourceDialog dialog = (ChooseSourceDialog) host;
                // Set first: m() runs on dismiss and must not take this for "closed without a choice".
                dialog.confirmed = true;
                if (dialog.listener != null) {
                    dialog.listener.onSelect(position, (String) item);
                }
                dialog.dismiss();
                break;
            }
            default:
                break;
        }
    }
}
