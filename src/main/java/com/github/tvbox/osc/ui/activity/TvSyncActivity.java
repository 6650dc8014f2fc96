/*
 * Pushes saved subscriptions to a connected TV. Two tabs choose a subscription type, and
 * updateList filters the stored list down to that type, showing an empty view when nothing
 * matches. Item taps and the custom push dialog opened from the title bar both use a
 * SubscriptionListener. pushSubscription sends one subscription and will not overlap a running
 * request or connection. The list is read from SubscriptionStore in init and again on every
 * resume.
 */
package com.github.tvbox.osc.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.base.BaseListAdapter;
import androidx.base.CommonClickListener;
import androidx.base.RemoteResultCallback;
import androidx.base.SubscriptionAdapter;
import androidx.base.SubscriptionListener;
import androidx.base.SubscriptionStore;
import androidx.base.SubscriptionTabListener;
import androidx.base.ToastUtils;
import androidx.base.TvRemoteApi;
import androidx.base.TvSyncBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.base.BaseTvRemoteActivity;
import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.ui.dialog.TvCustomPushDialog;
import com.google.android.material.tabs.TabLayout;
import com.hjq.bar.TitleBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TvSyncActivity extends BaseTvRemoteActivity<TvSyncBinding> {

    /**
     * Type of the selected tab, compared against each subscription's type in updateList; it starts
     * at 0.
     */
    public int currentType;
    public final SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter();
    /**
     * Unfiltered list from SubscriptionStore; the adapter only receives the filtered copy built in
     * updateList.
     */
    public List subscriptions = Collections.emptyList();

    @Override
    public final TextView getTipView() {
        return this.getBinding().remoteHeader.connectView;
    }

    @Override
    public final TextView getActionView() {
        return this.getBinding().remoteHeader.scanView;
    }

    @Override
    public final TextView getSecondaryStatusView() {
        return this.getBinding().remoteHeader.addressView;
    }

    @Override
    public final TextView getPrimaryStatusView() {
        return this.getBinding().remoteHeader.statusView;
    }

    @Override
    public final String getConnectTip() {
        return getString(R.string.tv_remote_connect_tip_sync);
    }

    @Override
    public final void init() {
        // 标题栏左侧按钮点击
        this.getBinding().titleBar.getLeftView().setOnClickListener(new CommonClickListener(this, 20));
        setupViews();

        // Tab 选择监听
        TabLayout tabs = this.getBinding().tabLayout;
        // Both tabs are added before the listener is attached, so selecting the first added tab
        // does not reach the listener.
        tabs.addTab(tabs.newTab().setText("配置订阅"));
        tabs.addTab(tabs.newTab().setText("直播订阅"));
        tabs.addOnTabSelectedListener(new SubscriptionTabListener(this));

        // RecyclerView 适配器绑定
        RecyclerView rv = this.getBinding().subscriptionList;
        BaseListAdapter subAdapter = this.subscriptionAdapter;
        rv.setAdapter(subAdapter);
        // The store is read here and again in onResume, so on first start it is read twice.
        this.subscriptions = SubscriptionStore.all();
        this.updateList();
        subAdapter.onItemClickListener = new SubscriptionListener(this);
    }

    @Override
    public final boolean showBackButton() {
        return true;
    }

    public final void pushSubscription(Subscription sub) {
        // 已有请求进行中时不重复推送。
        if (!requestPending && !connecting) {
            requestPending = true;
            int token = this.nextRequestId();
            try {
                RemoteResultCallback callback = new RemoteResultCallback(this, token, 7);
                TvRemoteApi.sendSubscription(this.host, sub, callback);
            } catch (Throwable e) {
                requestPending = false;
                // The loading view is hidden only when this token still equals requestSeq.
                if (token == requestSeq) {
                    this.hideLoading();
                }
                ToastUtils.showShort("推送失败");
                return;
            }
        }
    }

    @Override
    public final void onRightClick(TitleBar titleBar) {
        if (this.isReadyToConnect()) {
            // Takes a fresh builder's default popup settings, turns off dismissal on outside touch
            // and assigns them to the dialog directly.
            PopupInfo config = new XPopup.Builder(this).popupInfo;
            config.isDismissOnTouchOutside = false;
            BasePopupView dialog = new TvCustomPushDialog(this, new SubscriptionListener(this));
            dialog.popupInfo = config;
            dialog.show();
        }
    }

    public final void updateList() {
        // 只显示当前 Tab 类型的订阅；类型 1 时跳过来自配置的订阅
        ArrayList list = new ArrayList<>();
        for (Object element : this.subscriptions) {
            Subscription sub = (Subscription) element;
            // A subscription is kept when its type equals currentType, and under type 1 those from
            // config are also dropped; for example, a type 1 subscription from config is hidden,
            // while a type 0 one from config still shows when currentType is 0.
            if (sub.getType() == this.currentType && (this.currentType != 1 || !sub.isFromConfig())) {
                list.add(element);
            }
        }

        // The null callback means nothing runs after the new list is applied.
        this.subscriptionAdapter.submitList(list, (Runnable) null);
        // The empty view shows only when nothing matches.
        this.getBinding().emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 每次回到页面都重新读取订阅列表。
        this.subscriptions = SubscriptionStore.all();
        this.updateList();
    }
}
