/*
 * Shows a centered popup describing one MpvFeatureTip: the title and summary are always set, and
 * two label/text pairs are shown only when both halves are non-empty. The width is capped by a
 * fixed dp limit and by the screen width minus side margins, and the height by a share of the
 * screen height. onCreate fills the views once the layout is inflated.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.base.MpvFeatureTip;

import com.github.tvbox.osc.R;
import com.lxj.xpopup.core.CenterPopupView;

public class MpvFeatureTipDialog extends CenterPopupView {
    public final MpvFeatureTip info;

    public MpvFeatureTipDialog(Context context, MpvFeatureTip info) {
        super(context);
        this.info = info;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_mpv_feature_tip;
    }

    @Override
    public int getMaxWidth() {
        // Max width reuses the computed popup width, so the popup is never laid out wider than the
        // margin-limited size.
        return getPopupWidth();
    }

    @Override
    public int getMaxHeight() {
        // Caps the height at 72% of the screen height. On a 1920 px tall screen that is 1382.4,
        // truncated to 1382 px.
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.72f);
    }

    @Override
    public int getPopupWidth() {
        float density = getResources().getDisplayMetrics().density;
        // Both sizes are dp converted to px, rounded with +0.5f. At density 2.0 on a 720 px wide
        // screen, the cap is 840, the margins are 96 and 624 px is available, so the popup is 624
        // px wide. max(0, …) stops a very narrow screen from giving a negative width.
        int maxWidth = (int) (420f * density + 0.5f);
        int horizontalMargin = (int) (24f * 2 * density + 0.5f);
        int available = Math.max(0, getResources().getDisplayMetrics().widthPixels - horizontalMargin);
        return Math.min(maxWidth, available);
    }

    @Override
    public final void onCreate() {
        TextView title = findViewById(R.id.feature_tip_title);
        TextView summary = findViewById(R.id.feature_tip_summary);
        TextView coreLabel = findViewById(R.id.feature_tip_detail_label);
        TextView coreText = findViewById(R.id.feature_tip_detail);
        TextView extraLabel = findViewById(R.id.feature_tip_note_label);
        TextView extraText = findViewById(R.id.feature_tip_note);

        title.setText(info.title);
        summary.setText(info.summary);
        setTextPair(coreLabel, coreText, info.detailLabel, info.detail);
        String extraLabelText = info.noteLabel;
        setTextPair(extraLabel, extraText, extraLabelText, info.note);
        // Only a note label exactly equal to this literal gets the warn color. Any other label,
        // null included, gets the accent color.
        if ("缺点".equals(extraLabelText)) {
            extraLabel.setTextColor(getResources().getColor(R.color.warn, null));
        } else {
            extraLabel.setTextColor(getResources().getColor(R.color.panel_accent, null));
        }
    }

    public static void setTextPair(TextView label, TextView value, String labelText, String valueText) {
        // Label and value share one visibility. If either string is null or empty, both views are
        // GONE and their text is not touched.
        boolean visible = !TextUtils.isEmpty(labelText) && !TextUtils.isEmpty(valueText);
        int visibility = visible ? View.VISIBLE : View.GONE;
        label.setVisibility(visibility);
        value.setVisibility(visibility);
        if (visible) {
            label.setText(labelText);
            value.setText(valueText);
        }
    }
}
