package androidx.base;

import com.lxj.xpopup.core.BasePopupView;

/** An action a panel runs on its popup; tag 1 closes it (PlayingControlDialog). */
public class PopupAction implements Runnable {
    public final BasePopupView popup;
    public final int tag;

    public PopupAction(BasePopupView popup, int tag) {
        this.popup = popup;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Any other tag does nothing.
        if (tag == 1) {
            popup.dismiss();
        }
    }
}
