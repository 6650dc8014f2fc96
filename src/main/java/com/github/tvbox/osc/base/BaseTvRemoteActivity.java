/*
 * Keeps the address of the TV to control in Hawk under "remote_tvbox_host", mirrors it in host,
 * and shows it through views that a subclass supplies. startQrScan sets the address from a QR
 * code. A long press on the action view clears it, and so does a connection-failure result;
 * onResume reloads it in case another screen changed it. Subclasses call setupViews once their
 * views exist and check isReadyToConnect before a request. They take an id from nextRequestId for
 * each request and pass it back to onRequestResult, which drops stale ids, hides loading and shows
 * the outcome.
 */
package com.github.tvbox.osc.base;

import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.base.ToastUtils;
import androidx.base.TvErrors;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.PortraitCaptureActivity;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.orhanobut.hawk.Hawk;

/**
 * Shared base for TV remote screens: QR scan connection to the TV and connection status display.
 */
public abstract class BaseTvRemoteActivity<T extends ViewBinding> extends BaseVbActivity<T> {
    /**
     * This is the starting value of requestSeq, so the first id nextRequestId hands out is 1.
     */
    public static final int NO_REQUEST_ID = 0;
    /**
     * Id of the newest request. onRequestResult handles only a result carrying this id, and
     * onDestroy bumps it so any result still in flight is dropped.
     */
    public int requestSeq = NO_REQUEST_ID;
    public boolean requestPending;
    /**
     * While this is true, isReadyToConnect refuses with a wait toast; onDestroy clears it.
     */
    public boolean connecting;
    /**
     * An empty string means no TV; every assignment in this class turns null into "", so length
     * checks here need no null test.
     */
    public String host;
    /**
     * This is registered in the constructor because AndroidX requires registerForActivityResult to
     * be called before the activity reaches STARTED.
     */
    public final ActivityResultLauncher scanLauncher;

    public BaseTvRemoteActivity() {
        String stored = Hawk.get("remote_tvbox_host", "");
        host = stored != null ? stored : "";
        // A scanned address becomes the host; a cancelled scan (no contents) changes nothing.
        scanLauncher = registerForActivityResult(new ScanContract(), result -> {
            String contents = result.getContents();
            // Only the trimmed text is stored and shown, so surrounding spaces from the scanned
            // code never reach the host.
            if (contents != null && !contents.trim().isEmpty()) { host = contents.trim(); Hawk.put("remote_tvbox_host", host); refreshStatus(); }
        });
    }

    /**
     * refreshStatus only recolours this view; the secondary view also gets the status text.
     */
    public abstract TextView getPrimaryStatusView();

    /**
     * This is used only when getTipView returns a view; override it to change the tip text.
     */
    public String getConnectTip(){ return getString(R.string.tv_remote_connect_tip); }

    public abstract TextView getSecondaryStatusView();

    public abstract TextView getActionView();

    /**
     * The default null makes setupViews skip the tip text.
     */
    public TextView getTipView() { return null; }

    /**
     * Bumping the sequence makes every earlier id stale. The id must reach onRequestResult, or the
     * loading shown here is never hidden.
     */
    public final int nextRequestId() {
        int requestId = ++requestSeq;
        showLoading();
        return requestId;
    }

    /**
     * This returns true only when no attempt is running and a host is known. With an empty host it
     * also opens the scanner, so a caller can simply return on false.
     */
    public final boolean isReadyToConnect() {
        if (connecting) {
            ToastUtils.showShort("正在连接电视，请稍候");
            return false;
        }
        if (host.length() == 0) {
            ToastUtils.showShort("请先点「扫一扫」连接电视");
            startQrScan();
            return false;
        }
        return true;
    }

    /**
     * Example: ids 1 and 2 are issued and the result for 1 arrives. Since requestSeq is 2, that
     * result is dropped without hiding loading or toasting, so the loading for request 2 stays up.
     */
    public final void onRequestResult(int requestId, String text, boolean ok) {
        // 过期回调：仅清 pending 标记，绝不响应
        if (requestId != requestSeq) {
            requestPending = false;
            return;
        }
        requestPending = false;
        hideLoading();
        // Loading is hidden first, so a closing screen still drops its spinner but shows no toast.
        if (isFinishing() || isDestroyed()) return;
        if (ok) {
            ToastUtils.showShort(text);
            return;
        }
        // On failure the text must be non-null because equals is called on it; the cancel text
        // ends the method silently.
        if (text.equals("已取消")) return;
        ToastUtils.showLong(text);
        // When TvErrors.isConnectFailure returns true for the text and a host is stored, that host is cleared.
        if (TvErrors.isConnectFailure(text)) {
            // This reads storage rather than the field, so a host already cleared elsewhere is not
            // reset again.
            String stored = Hawk.get("remote_tvbox_host", "");
            if ((stored != null ? stored : "").length() != 0) {
                resetConnection();
            }
        }
    }

    /**
     * Both storage and the field are cleared so onResume cannot bring the old host back; the views
     * are then redrawn.
     */
    protected final void resetConnection() {
        Hawk.put("remote_tvbox_host", "");
        host = "";
        refreshStatus();
    }

    /**
     * Call this after the views exist: click scans, long click clears the connection, and the
     * final refreshStatus draws the initial state.
     */
    public final void setupViews() {
        getActionView().setOnClickListener(v -> startQrScan());
        getActionView().setOnLongClickListener(v -> {
            resetConnection();
            ToastUtils.showShort("已清除连接");
            return true;
        });
        TextView tip = getTipView();
        if (tip != null) {
            tip.setText(getConnectTip());
        }
        refreshStatus();
    }

    /**
     * This restricts the scan to QR codes in PortraitCaptureActivity with rotation allowed; the
     * result arrives in the scanLauncher callback set up in the constructor.
     */
    public final void startQrScan() {
        ScanOptions options = new ScanOptions();
        options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
        options.setPrompt("对准电视上的二维码");
        options.setBeepEnabled(true);
        options.setOrientationLocked(false);
        options.setCaptureActivity(PortraitCaptureActivity.class);
        options.addExtra(Intents.Scan.SCAN_TYPE, Intents.Scan.MIXED_SCAN);
        scanLauncher.launch(options);
    }

    /**
     * This picks one of two looks by whether host is empty: the disabled colour with the scan
     * prompt, or dark green with the address and the rescan label.
     */
    public final void refreshStatus() {
        String address = this.host;
        TextView primary = getPrimaryStatusView();
        TextView secondary = getSecondaryStatusView();
        TextView action = getActionView();
        if (address.length() == 0) {
            int color = ContextCompat.getColor(this, R.color.disable_text);
            primary.setTextColor(color);
            secondary.setTextColor(color);
            secondary.setText("未连接电视，请先扫码连接");
            action.setText("扫一扫");
        } else {
            int color = ContextCompat.getColor(this, android.R.color.holo_green_dark);
            primary.setTextColor(color);
            secondary.setTextColor(color);
            secondary.setText("已连接电视  " + address);
            action.setText("重新扫码");
        }
    }

    @Override
    public final void onDestroy() {
        // 销毁方作废所有在途请求
        ++requestSeq;
        // Flags are reset and loading is hidden here because results dropped by the bumped id will
        // never hide it.
        requestPending = false;
        connecting = false;
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reloads the stored host and redraws only when it differs from the field, so
        // returning from a screen that changed the host updates the status.
        String stored = Hawk.get("remote_tvbox_host", "");
        if (stored == null) {
            stored = "";
        }
        if (!stored.equals(this.host)) {
            this.host = stored;
            refreshStatus();
        }
    }
}
