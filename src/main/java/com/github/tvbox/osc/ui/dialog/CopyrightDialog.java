/*
 * Bottom popup that shows the dialog_copyright layout and wires its button to a PopupClickListener
 * bound to this popup.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;

import androidx.base.DialogCopyrightBinding;
import androidx.base.DisplayUtils;
import androidx.base.PopupClickListener;
import androidx.base.PopupViewUtils;

import com.github.tvbox.osc.R;
import com.lxj.xpopup.core.BottomPopupView;

public class CopyrightDialog extends BottomPopupView {

    public static final int DEFAULT_VALUE = 0;

    public CopyrightDialog(Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_copyright;
    }

    @Override
    public int getMaxHeight() {
        // Keeps the popup 100 px shorter than the screen; for example, a 1920 px screen gives 1820
        // px.
        return DisplayUtils.getScreenHeight() - 100;
    }

    @Override
    public final void onCreate() {
        PopupViewUtils.prepare(getPopupImplView());
        DialogCopyrightBinding binding = DialogCopyrightBinding.bind(getPopupImplView());
        binding.button.setOnClickListener(new PopupClickListener(this, 2));
    }
}
