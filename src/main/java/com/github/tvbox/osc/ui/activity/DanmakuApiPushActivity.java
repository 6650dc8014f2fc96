package com.github.tvbox.osc.ui.activity;

import android.widget.TextView;

import androidx.base.DanmakuApiAdapter;
import androidx.base.DanmakuApiPushBinding;
import androidx.base.DanmakuPushClickListener;
import androidx.base.ListItemClickListener;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.base.BaseTvRemoteActivity;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class DanmakuApiPushActivity extends BaseTvRemoteActivity<DanmakuApiPushBinding> {
    public static final int DEFAULT_INDEX = 0;
    public final DanmakuApiAdapter adapter = new DanmakuApiAdapter();

    // Entries of the saved comma-separated list, skipping empty and duplicate ones
    public static ArrayList getDanmakuApis() {
        // Uses the saved value when one exists; otherwise the built-in comma-separated default
        // list applies.
        String saved = Hawk.get("danmaku_auto_api", "https://danmu-a.example/api-token,https://danmu-b.example/api-token,https://danmu-c.example:8443/api-token,https://danmu-d.example:8888/api-token,https://danmu-e.example/api-token");
        // A stored null is treated as an empty list, so callers always get a list, possibly empty.
        if (saved == null) {
            saved = "";
        }
        ArrayList<String> apis = new ArrayList<>();
        for (String part : StringsKt.split(saved, new String[]{","}, false, 0)) {
            String api = StringsKt.trim((CharSequence) part).toString();
            // Each part is trimmed before the checks, so blank parts are skipped. For
            // duplicates only the first occurrence is kept, which preserves the saved order.
            if (api.length() == 0 || apis.contains(api)) {
                continue;
            }
            apis.add(api);
        }
        return apis;
    }

    @Override
    public final TextView getTipView() {
        return getBinding().remoteHeader.connectView;
    }

    @Override
    public final String getConnectTip() {
        String tip = getString(R.string.tv_remote_connect_tip_danmaku);
        tip.getClass();
        return tip;
    }

    @Override
    public final TextView getActionView() {
        return getBinding().remoteHeader.scanView;
    }

    @Override
    public final TextView getPrimaryStatusView() {
        return getBinding().remoteHeader.statusView;
    }

    @Override
    public final TextView getSecondaryStatusView() {
        return getBinding().remoteHeader.addressView;
    }

    public final void refreshDanmakuApis() {
        ArrayList danmakuApis = getDanmakuApis();
        // When the list is empty, the empty view is shown and the push button is disabled. Both follow the same
        // list that was just submitted.
        this.adapter.submitList(danmakuApis, null);
        getBinding().emptyView.setVisibility(danmakuApis.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
        getBinding().pushButton.setEnabled(!danmakuApis.isEmpty());
    }

    @Override
    public final void init() {
        getBinding().titleBar.getLeftView().setOnClickListener(new DanmakuPushClickListener(this, 0));
        setupViews();
        getBinding().pushButton.setOnClickListener(new DanmakuPushClickListener(this, 1));
        getBinding().apiList.setAdapter(this.adapter);
        this.adapter.clickListener = new ListItemClickListener(this, 12);
        refreshDanmakuApis();
    }

    // The title bar's back view carries DanmakuPushClickListener tag 0, so it is shown, as on the other remote screens.
    @Override
    public final boolean showBackButton() {
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reads storage on every return to this screen, so changes saved elsewhere appear
        // without restarting.
        refreshDanmakuApis();
    }
}
