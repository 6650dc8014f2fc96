/*
 * Bottom sheet showing a fixed subtitle tip. Its height is limited to the screen height minus 100
 * px, and only the confirm button is wired, through a listener that receives this popup.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;

import androidx.base.DialogSubsTipBinding;
import androidx.base.DisplayUtils;
import androidx.base.PopupClickListener;
import androidx.base.PopupViewUtils;

import com.github.tvbox.osc.R;
import com.lxj.xpopup.core.BottomPopupView;

public class SubsTipDialog extends BottomPopupView {
    public SubsTipDialog(Context context) {
        super(context);
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_subs_tip;
    }

    @Override
    public int getMaxHeight() {
        return DisplayUtils.getScreenHeight() - 100;
    }

    @Override
    public final void onCreate() {
        PopupViewUtils.prepare(getPopupImplView());
        DialogSubsTipBinding binding = DialogSubsTipBinding.bind(getPopupImplView());
        // The confirm button is the only view given a listener here.
        binding.confirmButton.setOnClickListener(new PopupClickListener(this, 16));
    }

}
