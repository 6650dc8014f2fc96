/*
 * Bottom popup holding the live-TV settings. onCreate binds dialog_live_setting and passes the
 * binding and the hosting LiveActivity to a new LiveSettingHelper, then calls its init.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;

import androidx.base.DialogLiveSettingBinding;
import androidx.base.LiveSettingHelper;
import androidx.base.PopupViewUtils;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.LiveActivity;
import com.lxj.xpopup.core.BottomPopupView;

public class LiveSettingDialog extends BottomPopupView {

    public final LiveActivity liveActivity;

    public LiveSettingDialog(Context context) {
        super(context);
        // The cast means the popup must be built from a LiveActivity context; any other context
        // throws ClassCastException here.
        liveActivity = (LiveActivity) context;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_live_setting;
    }

    @Override
    public final void onCreate() {
        PopupViewUtils.prepare(getPopupImplView());
        DialogLiveSettingBinding binding = DialogLiveSettingBinding.bind(getPopupImplView());
        new LiveSettingHelper(liveActivity, binding).init();
    }

}
