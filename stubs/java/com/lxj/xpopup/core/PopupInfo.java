package com.lxj.xpopup.core;

import android.view.View;

/**
 * Stand-in for XPopup's PopupInfo (the library can't be had): the config a popup reads when shown.
 */
public class PopupInfo {
    /** Dismiss on back press. */
    public Boolean isDismissOnBackPressed = true;
    /** Dismiss on a touch outside the popup's content. */
    public Boolean isDismissOnTouchOutside = true;
    /** The anchor of an attached list popup (XPopup.Builder.asAttachList). */
    public View atView;
}
