/*
 * Lists DLNA devices found on the local network so the user can pick one to cast a video to.
 * onCreate wires the views and adapter, then calls startSearch. That resets state, checks the
 * network, takes one share of the Wi-Fi multicast lock, clears DlnaCastHelper caches, arms an
 * 8-second timeout, and launches a search coroutine with a DeviceListener registered in
 * DlnaCastHelper.listeners. onDismiss undoes this: it removes the timeout, cancels the search and
 * cast jobs, reports a stopped cast to the callback and gives back the lock share. The lock, its
 * count and the device caches are static in DlnaCastHelper, so they are shared across instances.
 */
package com.github.tvbox.osc.ui.dialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.base.AppLog;
import androidx.base.CastCallback;
import androidx.base.CastDialogClickListener;
import androidx.base.DeviceAdapter;
import androidx.base.DeviceListener;
import androidx.base.DlnaCastHelper;
import androidx.base.ItemClickHandler;
import androidx.base.ListenerAction;
import androidx.base.ListenerTask;
import androidx.base.SearchBlock;
import androidx.base.SearchResetBlock;
import androidx.base.TimeoutRunnable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.base.App;
import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.bean.CastDevice;
import com.github.tvbox.osc.bean.CastVideo;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public class CastListDialog extends CenterPopupView {

    public static final int DEFAULT_VALUE = 0;

    public final CastVideo video;
    public final CastCallback callback;

    public DeviceAdapter deviceAdapter;
    public RecyclerView deviceList;
    public TextView subtitleView;
    public TextView errorDetailView;
    public View loadingView;
    public View emptyView;
    public View errorView;
    public View refreshButton;

    /** 搜索协程；重新搜索或关闭时取消 */
    public Job searchJob;
    /** 投屏协程；关闭时取消 */
    public Job castJob;
    /** 当前投屏的设备 */
    public CastDevice selectedDevice;

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread and can be removed
     * from startSearch and onDismiss.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Emptied at the start of every search, so devices from an earlier round never carry over;
     * LinkedHashMap keeps insertion order.
     */
    public final LinkedHashMap foundDevices = new LinkedHashMap<>();
    public boolean found;
    /** 本弹窗是否持有一份多播锁计数（搜索时申请，onDismiss() 时释放） */
    public boolean lockHeld;
    /** 弹窗是否已关闭，在 onDismiss() 里置 true */
    public boolean dismissed;

    /**
     * Posted on timeoutHandler TIMEOUT_MS after a search starts, and removed before each new
     * search and on dismiss.
     */
    public final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this, 16);

    /** 搜索超时：8 秒 */
    private static final long TIMEOUT_MS = 8000;

    public CastListDialog(BaseActivity activity, CastVideo video, CastCallback callback) {
        super(activity);
        this.video = video;
        this.callback = callback;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_cast;
    }

    @Override
    public final void onCreate() {
        // Set before startSearch runs at the end of this method, so DlnaCastHelper has a context
        // when the search begins.
        DlnaCastHelper.appContext = App.instance.getApplicationContext();

        subtitleView = findViewById(R.id.tv_subtitle);
        errorDetailView = findViewById(R.id.tv_error_detail);
        loadingView = findViewById(R.id.state_loading);
        emptyView = findViewById(R.id.state_empty);
        errorView = findViewById(R.id.state_error);
        deviceList = findViewById(R.id.rv);
        refreshButton = findViewById(R.id.btn_refresh);

        findViewById(R.id.btn_close).setOnClickListener(new CastDialogClickListener(this, 0));
        refreshButton.setOnClickListener(new CastDialogClickListener(this, 1));

        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceAdapter = new DeviceAdapter(DeviceAdapter.DIFF_CALLBACK);
        deviceList.setAdapter(deviceAdapter);
        deviceAdapter.onItemClick = new ItemClickHandler(this, 7);

        // A search starts as soon as the views and adapter exist.
        startSearch();
    }

    @Override
    public final void onDismiss() {
        // Marked before any cleanup, so the flag is already true while the jobs are being
        // cancelled.
        dismissed = true;

        // 取消超时任务、搜索协程和投屏协程
        timeoutHandler.removeCallbacks(timeoutRunnable);
        Job search = searchJob;
        if (search != null) {
            search.cancel(null);
            searchJob = null;
        }
        // selectedDevice is read and nulled before clearCastState, and onCastStopped fires only
        // when a cast job existed and a device had actually been chosen.
        Job cast = castJob;
        if (cast != null) {
            cast.cancel(null);
            castJob = null;
            CastDevice device = selectedDevice;
            selectedDevice = null;
            DlnaCastHelper.clearCastState();
            CastCallback cb = callback;
            if (device != null && cb != null) cb.onCastStopped();
        }
        // 释放多播锁：计数减一，归零时才真正 release
        if (lockHeld) {
            // Under multicastLockSync, the shared count drops by one but never below zero, and the
            // lock is released only at zero, so another searching dialog keeps multicast. Example:
            // two dialogs hold shares, so the count is 2. The first dismiss leaves 1 and the lock
            // stays held; the second leaves 0 and releases it.
            synchronized (DlnaCastHelper.multicastLockSync) {
                try {
                    int count = DlnaCastHelper.multicastLockCount;
                    if (count > 0) {
                        count -= 1;
                        DlnaCastHelper.multicastLockCount = count;
                    }
                    if (DlnaCastHelper.multicastLockCount == 0) {
                        WifiManager.MulticastLock lock = DlnaCastHelper.multicastLock;
                        if (lock != null && lock.isHeld()) {
                            lock.release();
                        }
                    }
                } catch (Throwable e) {
                    AppLog.e("DLNACastHelper", e);
                }
            }
            // Cleared even if the release threw, so a repeated onDismiss cannot decrement the
            // count a second time.
            lockHeld = false;
        }
    }

    /**
     * Safe to call while a search runs: it removes the pending timeout and cancels the previous
     * job first, so each dialog has at most one live search job.
     */
    public final void startSearch() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // 取消上一轮搜索协程
        Job oldJob = searchJob;
        if (oldJob != null) {
            oldJob.cancel(null);
            searchJob = null;
        }
        // Drops the highlighted device and rebinds every row, so no old selection stays visible.
        deviceAdapter.selected = null;
        deviceAdapter.notifyItemRangeChanged(0, deviceAdapter.getItemCount());
        found = false;
        foundDevices.clear();

        // 只有蜂窝网络时直接提示；判断失败或拿不到 ConnectivityManager 时照常搜索
        Context context = getContext();
        boolean networkOk;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) networkOk = true;
            else {
                Network net = cm.getActiveNetwork();
                if (net == null) networkOk = false;
                else {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(net);
                    // A network passes if it has a Wi-Fi or Ethernet transport, or has no cellular
                    // transport. For example, a cellular-only network fails, while one with both
                    // Wi-Fi and cellular passes. Null capabilities or no active network fail, but
                    // a missing ConnectivityManager or any exception lets the search go ahead.
                    networkOk = nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || !nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
                }
            }
        } catch (Throwable e) { networkOk = true; }
        // Returns before the lock is taken, so a refused network leaves lockHeld unchanged;
        // showError re-enables refresh.
        if (!networkOk) {
            showError("DLNA 投屏需要 Wi-Fi 或有线网络，请连入家庭局域网后重试");
            return;
        }

        // 搜索前申请 Wi-Fi 多播锁，关闭时释放
        if (!lockHeld) {
            Context appContext = App.instance;
            // The lock is created once with reference counting off, so the static
            // multicastLockCount does the counting. acquire runs only on the step from 0 to 1, and
            // lockHeld limits each dialog to one share.
            synchronized (DlnaCastHelper.multicastLockSync) {
                try {
                    if (DlnaCastHelper.multicastLock == null) {
                        Object wm = appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiManager wifiMgr = (wm instanceof WifiManager) ? (WifiManager) wm : null;
                        WifiManager.MulticastLock lock = wifiMgr != null ? wifiMgr.createMulticastLock("TVBoxMobile-DLNA") : null;
                        if (lock != null) lock.setReferenceCounted(false);
                        DlnaCastHelper.multicastLock = lock;
                    }
                    if (DlnaCastHelper.multicastLockCount == 0) {
                        WifiManager.MulticastLock lock = DlnaCastHelper.multicastLock;
                        if (lock != null && !lock.isHeld()) lock.acquire();
                    }
                    DlnaCastHelper.multicastLockCount++;
                } catch (Throwable e) {
                    AppLog.e("DLNACastHelper", e);
                }
            }
            // Set even if acquiring threw an exception, so that onDismiss() still decrements the count.
            lockHeld = true;
        }

        // Refresh stays disabled while searching; showError enables it again.
        refreshButton.setEnabled(false);
        subtitleView.setText("正在搜索附近设备…");
        loadingView.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // 清除上一轮搜索的残留状态
        DlnaCastHelper.cachedDevices.clear();
        DlnaCastHelper.cachedDescriptions.clear();
        DlnaCastHelper.resetDiscovery();

        Set listeners = DlnaCastHelper.listeners;
        boolean empty;
        synchronized (listeners) {
            empty = listeners.isEmpty();
        }
        // The set is read under its own lock, and a SearchResetBlock coroutine is launched in
        // DlnaCastHelper.scope only when some listener is already registered.
        if (!empty) {
            BuildersKt.launch(DlnaCastHelper.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SearchResetBlock(null));
        }

        // Removed again before posting, so only one timeout is pending after setup.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);

        // 注册设备监听，启动 12 秒的搜索协程，结束时交给 ListenerAction 处理
        DeviceListener deviceListener = new DeviceListener(this);
        listeners.add(deviceListener);
        DlnaCastHelper.execute(new ListenerTask(deviceListener, 3));
        Job job = BuildersKt.launch(DlnaCastHelper.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new SearchBlock(12000L, deviceListener, null));
        // Completion of the job is handed to a ListenerAction built on the same listener. The job
        // is stored so a later startSearch or onDismiss can cancel it.
        job.invokeOnCompletion(new ListenerAction(deviceListener, 4));
        searchJob = job;
    }

    /**
     * Switches to the error state, with only errorView visible and refresh enabled. A null or
     * empty message falls back to a generic Wi-Fi and multicast hint.
     */
    public final void showError(String message) {
        refreshButton.setEnabled(true);
        subtitleView.setText("搜索出错");
        errorDetailView.setText(TextUtils.isEmpty(message) ? "网络异常或多播被禁用，请检查 Wi-Fi 后重试" : message);
        loadingView.setVisibility(View.GONE);
        deviceList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
