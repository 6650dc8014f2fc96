/*
 * Centered popup explaining which external players to use, shown as a table built at runtime.
 * onCreate inflates one item_external_player_tip_row per entry of ROWS into tip_table_body. It
 * puts a 1 px divider between rows and an alternate background on every second row. Height and
 * width limits come from the display metrics.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.tvbox.osc.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 外部播放器推荐说明弹窗。
 */
public class ExternalPlayerTipDialog extends CenterPopupView {

    public ExternalPlayerTipDialog(Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_external_player_tip;
    }

    @Override
    public int getMaxHeight() {
        // 最大高度为屏幕高度的 75%
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.75f);
    }

    @Override
    public int getMaxWidth() {
        // Equal to the preferred width, so the popup never grows wider than getPopupWidth allows.
        return getPopupWidth();
    }

    // 宽度：最多 440dp，并给左右共留 40dp 边距
    @Override
    public int getPopupWidth() {
        float density = getResources().getDisplayMetrics().density;
        int prefDp = 440;
        int safeMarginDp = 40;

        // Adding 0.5 before the cast rounds to the nearest pixel. Example: density 2.0 on a 720 px
        // wide screen gives 880 px preferred and an 80 px margin, so the width is min(880, 640) =
        // 640 px. Math.max keeps a very narrow screen from giving a negative width.
        int prefPx = (int) (prefDp * density + 0.5f);
        int safeMarginPx = (int) (safeMarginDp * density + 0.5f);
        int maxAllowed = Math.max(0, getResources().getDisplayMetrics().widthPixels - safeMarginPx);
        return Math.min(prefPx, maxAllowed);
    }

    @Override
    public final void onCreate() {
        LinearLayout body = findViewById(R.id.tip_table_body);
        // Without the table container, no rows are built and only the static layout shows.
        if (body == null) return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int divColor = ContextCompat.getColor(getContext(), R.color.list_divider);
        for (int i = 0; i < ROWS.length; i++) {
            // A divider goes before every row except the first, so n rows get n-1 dividers.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(divColor);
                body.addView(divider);
            }
            String[] row = ROWS[i];
            View rowView = inflater.inflate(R.layout.item_external_player_tip_row, body, false);
            TextView tvPlayer = rowView.findViewById(R.id.col_player);
            TextView tvFit = rowView.findViewById(R.id.col_fit);
            TextView tvDesc = rowView.findViewById(R.id.col_desc);
            // A row whose layout lacks any of the three columns is not added to the table.
            if (tvPlayer == null || tvFit == null || tvDesc == null) continue;
            tvPlayer.setText(row[0]);
            tvFit.setText(row[1]);
            tvDesc.setText(row[2]);
            // Odd indexes, the second and fourth rows, get the alternate background, which stripes
            // the table.
            if ((i % 2) == 1) {
                rowView.setBackgroundResource(R.drawable.bg_external_player_tip_row_alt);
            }
            body.addView(rowView);
        }
    }

    /** 每行：播放器名称 / 适用场景 / 说明 */
    public static final String[][] ROWS = {
        {"MX Player（Pro 更好）", "手机 / 电视都常用", "兼容性好、软硬解切换稳、对自定义 Header 支持较好；网盘外调首选之一"},
        {"VLC",                   "手机 / 电视",    "格式最全（MKV/4K/HDR 往往更稳），开源免费；偶发对部分 Header/进度约定不如 MX"},
        {"Kodi",                  "偏「媒体中心」用户", "功能强但偏重，当纯外放器用略重"},
        {"Reex",                  "小众备选",      "已适配，装了才会出现在列表"},
    };
}
