/*
 * Bottom popup for SubscriptionActivity that lists sources, with an optional title and hint and
 * one source highlighted. onCreate fills the views and gives the list to a SourceAdapter whose
 * clicks go to an ItemClickHandler built around this dialog. onDismiss runs dismissAction only
 * while confirmed is still false, so the caller can react to a close without a choice.
 */
package com.github.tvbox.osc.ui.dialog;

import android.widget.TextView;

import androidx.base.DismissAction;
import androidx.base.DisplayUtils;
import androidx.base.ItemClickHandler;
import androidx.base.PopupViewUtils;
import androidx.base.SourceAdapter;
import androidx.base.SourceListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.SubscriptionActivity;
import com.github.tvbox.osc.ui.tv.widget.MaxHeightRecyclerView;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;

/**
 * 订阅管理页弹出的源选择列表。
 */
public class ChooseSourceDialog extends BottomPopupView {

    /**
     * Raw list passed as-is to adapter.submitList.
     */
    public final ArrayList items;
    /** 非 null 时作为标题 */
    public final String titleText;
    /**
     * Applied to tv_hint only when non-null; a null hint keeps the layout's own text.
     */
    public final String hintText;
    /** 非 null 时在列表中高亮 */
    public final String selectedSource;
    public final SourceListener listener;
    /** 未经用户选择就关闭时执行的回调 */
    public final DismissAction dismissAction;
    /** 用户选择某一项后置为 true */
    public boolean confirmed;

    public ChooseSourceDialog(SubscriptionActivity host,
                              ArrayList items,
                              String titleText,
                              String hintText,
                              String selectedSource,
                              SourceListener listener,
                              DismissAction dismissAction) {
        super(host);
        this.items = items;
        this.titleText = titleText;
        this.hintText = hintText;
        this.selectedSource = selectedSource;
        this.listener = listener;
        this.dismissAction = dismissAction;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_sources;
    }

    /** 弹窗最大高度为屏幕高度的 75% */
    @Override
    public int getMaxHeight() {
        // Example: on a 1920 px tall screen, the popup is capped at 1440 px and the list inside at
        // 1056 px (55%), leaving room for the title and hint.
        return (int) (DisplayUtils.getScreenHeight() * 0.75f);
    }

    @Override
    public final void onCreate() {
        PopupViewUtils.prepare(getPopupImplView());
        if (titleText != null) {
            TextView titleView = findViewById(R.id.title);
            if (titleView != null) {
                titleView.setText(titleText);
            }
        }
        if (hintText != null) {
            TextView tvHint = findViewById(R.id.tv_hint);
            if (tvHint != null) {
                tvHint.setText(hintText);
            }
        }
        RecyclerView rv = findViewById(R.id.rv);
        // 列表最大高度为屏幕高度的 55%
        if (rv instanceof MaxHeightRecyclerView) {
            int maxPx = (int) (DisplayUtils.getScreenHeight() * 0.55f);
            ((MaxHeightRecyclerView) rv).setMaxHeightPx(maxPx);
        }
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        SourceAdapter adapter = new SourceAdapter(SourceAdapter.DIFF_CALLBACK);
        adapter.selected = null;
        // Set before the list is submitted, so the first bind already shows the highlight.
        adapter.selected = selectedSource;
        rv.setAdapter(adapter);
        adapter.submitList(items, null);
        adapter.onItemClick = new ItemClickHandler(this, 8);
    }

    /** 非用户选择导致的关闭时执行 dismissAction */
    @Override
    public final void onDismiss() {
        // A null dismissAction means nothing runs on dismiss.
        if (!confirmed && dismissAction != null) {
            dismissAction.run();
        }
    }
}
