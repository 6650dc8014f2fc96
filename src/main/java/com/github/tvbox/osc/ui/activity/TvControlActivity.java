/*
 * Remote control screen that sends a search keyword or a play link to a connected TV. The shared
 * remote base class gets the header views and the connection tip through the overridden getters.
 * submitSearch posts a search form to the current host, and the title bar's right button opens an
 * input dialog prefilled from the clipboard. Both paths check isReadyToConnect first and return
 * quietly when it is false.
 */
package com.github.tvbox.osc.ui.activity;

import android.widget.TextView;

import androidx.base.ClipboardReader;
import androidx.base.EditorActionHandler;
import androidx.base.InputConfirmListener;
import androidx.base.KeyboardHelper;
import androidx.base.RemoteResultCallback;
import androidx.base.ToastUtils;
import androidx.base.TvControlBinding;
import androidx.base.TvControlClickListener;
import androidx.base.TvRemoteApi;
import androidx.core.content.ContextCompat;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.base.BaseTvRemoteActivity;
import com.hjq.bar.TitleBar;
import com.lxj.xpopup.XPopup;

import kotlin.text.StringsKt;
import okhttp3.FormBody;

public final class TvControlActivity extends BaseTvRemoteActivity<TvControlBinding> {

    @Override
    public final String getConnectTip() {
        return getString(R.string.tv_remote_connect_tip_control);
    }

    @Override
    public final TextView getSecondaryStatusView() {
        return getBinding().remoteHeader.addressView;
    }

    @Override
    public final TextView getPrimaryStatusView() {
        return getBinding().remoteHeader.statusView;
    }

    @Override
    public final TextView getActionView() {
        return getBinding().remoteHeader.scanView;
    }

    @Override
    public final TextView getTipView() {
        return getBinding().remoteHeader.connectView;
    }

    @Override
    public final void init() {
        getBinding().titleBar.getLeftView().setOnClickListener(new TvControlClickListener(this, 0));
        setupViews();

        // Text and hint use the same foreground color, so the hint is distinguished only by being
        // placeholder text.
        int textColor = ContextCompat.getColor(this, R.color.text_foreground);
        getBinding().searchInput.setTextColor(textColor);
        getBinding().searchInput.setHintTextColor(textColor);

        getBinding().searchButton.setOnClickListener(new TvControlClickListener(this, 1));
        getBinding().searchInput.setOnEditorActionListener(new EditorActionHandler(this, 3));
    }

    /**
     * Trims the keyword and rejects an empty one with a toast. Otherwise it sends a form with
     * do=search and the keyword to host, together with a message naming the keyword and a callback
     * tied to a fresh request token.
     */
    public final void submitSearch() {
        String keyword = getBinding().searchInput.getText().toString();
        String content = StringsKt.trim((CharSequence) keyword).toString();
        // Whitespace-only input trims to length 0 and gets the same toast as empty input.
        if (content.length() == 0) {
            ToastUtils.showShort("请输入搜索内容");
            return;
        } else {
            if (isReadyToConnect()) {
                KeyboardHelper.hideKeyboard(getWindow());
                // 已有请求进行中时不重复发送
                if (requestPending || connecting) {
                    return;
                }
                requestPending = true;
                // The token is handed to the callback; the error path compares it with requestSeq
                // before hiding the loading state.
                int token = nextRequestId();
                try {
                    RemoteResultCallback listener = new RemoteResultCallback(this, token, 6);
                    FormBody form = new FormBody.Builder()
                            .add("do", "search")
                            .add("word", content)
                            .build();
                    String message = "已发送搜索到电视：".concat(content);
                    TvRemoteApi.sendForm(this.host, form, message, listener);
                } catch (Throwable e) {
                    requestPending = false;
                    // The loading view is hidden only when this token still equals requestSeq.
                    if (token == requestSeq) hideLoading();
                    ToastUtils.showShort("操作失败");
                    return;
                }
            } else return;
        }
    }

    @Override
    public final void onRightClick(TitleBar titleBar) {
        if (isReadyToConnect()) {
            // Clipboard read failures are caught, so the dialog still opens with an empty field.
            String clipboard = null; try { clipboard = ClipboardReader.readText().toString(); } catch (Throwable ignored) {}
            // A null clipboard and one that is blank after trimming both become an empty string
            // here.
            String url = clipboard != null ? StringsKt.trim((CharSequence) clipboard).toString() : null;
            String clipboardUrl = url != null ? url : "";
            // 只预填 http/https 地址
            String candidateUrl;
            if (StringsKt.startsWith(clipboardUrl, "http://", false) || StringsKt.startsWith(clipboardUrl, "https://", false))
                candidateUrl = clipboardUrl;
            else candidateUrl = "";

            String title = "推送播放到电视";
            String hint = "粘贴播放地址 例: https://...";
            InputConfirmListener confirmListener = new InputConfirmListener(this, 17);
            int layoutResId = R.layout.dialog_input;
            // The dialog gets the title, null content, the filtered URL as the prefilled text, the
            // hint and the custom input layout; the confirm listener receives the entered text.
            new XPopup.Builder(this)
                    .asInputConfirm(title, null, candidateUrl, hint, confirmListener, layoutResId)
                    .show();
            return;
        } else return;
    }

    @Override
    public final boolean showBackButton() {
        return true;
    }
}
