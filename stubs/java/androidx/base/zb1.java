package androidx.base;

import android.view.View;

/**
 * Stand-in for XPopup's PopupInfo (R8 name zb1; the library can't be had): the config a popup reads
 * when shown. The app's PopupConfig is the same thing.
 */
public class zb1 {
    /** Dismiss on back press. */
    public Boolean a = true;
    /** Dismiss on a touch outside the popup's content. */
    public Boolean b = true;
    /** The anchor of an attached list popup (sr1.g). */
    public View d;
}
