/*
 * Centered popup of four on-screen display toggles: time, speed, progress and mini. Each toggle
 * starts selected from its stored setting and gets a click listener that carries the dialog, the
 * view and a ScreenDisplayToggle hook. The callback passed in is kept in a public field.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.base.DialogClickListener;
import androidx.base.PlayerSettings;
import androidx.base.ScreenDisplayCallback;
import androidx.base.ScreenDisplayToggle;

import com.github.tvbox.osc.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.orhanobut.hawk.Hawk;

public class ScreenDisplayDialog extends CenterPopupView {

    public final ScreenDisplayCallback callback;

    public ScreenDisplayDialog(Context context,
                               ScreenDisplayCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_screen_display;
    }

    @Override
    public int getPopupWidth() {
        float density = getResources().getDisplayMetrics().density;
        // The popup is 340 dp wide, limited to the screen width minus 24 dp on each side. At
        // density 3.0 on a 1080 px screen, 1020 is compared with 1080 − 144 = 936, so the width is
        // 936 px.
        int width = (int) (340f * density + 0.5f);
        int horizontalMargin = (int) (48f * density + 0.5f);
        int available = Math.max(0, getResources().getDisplayMetrics().widthPixels - horizontalMargin);
        return Math.min(width, available);
    }

    @Override
    public int getMaxWidth() {
        return getPopupWidth();
    }

    @Override
    public final void onCreate() {
        bindToggle(R.id.osd_time,
                PlayerSettings.isShowTime(),
                new ScreenDisplayToggle(20));
        bindToggle(R.id.osd_speed,
                PlayerSettings.isShowSpeed(),
                new ScreenDisplayToggle(21));
        bindToggle(R.id.osd_progress,
                Hawk.get("player_screen_display_progress", false),
                new ScreenDisplayToggle(22));
        bindToggle(R.id.osd_mini,
                Hawk.get("player_screen_display_mini", false),
                new ScreenDisplayToggle(23));
    }

    public final void bindToggle(int viewId, boolean value, ScreenDisplayToggle applyHook) {
        TextView toggle = findViewById(viewId);
        // The selected state mirrors the stored value, so each toggle shows on or off before any
        // click.
        toggle.setSelected(value);
        toggle.setOnClickListener(new DialogClickListener(this, 2, toggle, applyHook));
    }

}
