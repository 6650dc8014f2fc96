package androidx.base;

/** Closes the dialog that hosts a SwipeDownDismissLayout. */
public class DialogDismissListener implements OnDismissListener {
    public final DialogWrapper dialog;

    public DialogDismissListener(DialogWrapper dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss() {
        // Dismissing the dialog takes the layout away with it.
        dialog.dismiss();
    }
}
