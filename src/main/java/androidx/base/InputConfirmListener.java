/*
 * Routes an input popup's confirmed text by tag; only tag 17 does anything. The text is trimmed
 * and passed to pushUrl, which checks the scheme and the activity's connection state, marks a
 * request pending and takes a request id, then posts a form with do=push and the url through
 * TvRemoteApi, handing that id to the result callback.
 */
package androidx.base;

import com.github.tvbox.osc.ui.activity.TvControlActivity;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import kotlin.text.StringsKt;
import okhttp3.FormBody;

/** Tag 17: the URL typed or pasted into TvControlActivity's push input is sent for the TV to play. */
public final class InputConfirmListener implements OnInputConfirmListener {
    public final Object host;
    public final int tag;

    public InputConfirmListener(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void onConfirm(String text) {
        switch (tag) {
            case 17:
                // A null text becomes empty, which fails the scheme check below and shows the
                // prompt.
                pushUrl((TvControlActivity) host, text == null ? "" : StringsKt.trim((CharSequence) text).toString());
                break;
        }
    }

    /** Same guards as the search: an http(s) address, connected, nothing already in flight. */
    private static void pushUrl(TvControlActivity activity, String url) {
        if (!StringsKt.startsWith(url, "http://", true) && !StringsKt.startsWith(url, "https://", true)) {
            ToastUtils.showShort("请输入 http/https 播放地址");
            return;
        }
        // These cases return without any message.
        if (!activity.isReadyToConnect() || activity.requestPending || activity.connecting) return;
        activity.requestPending = true;
        // The id lets a later step tell whether this request is still the newest one.
        int token = activity.nextRequestId();
        try {
            FormBody form = new FormBody.Builder().add("do", "push").add("url", url).build();
            TvRemoteApi.sendForm(activity.host, form, "已推送播放到电视", new RemoteResultCallback(activity, token, 6));
        } catch (Throwable e) {
            // Cleared on a synchronous failure so the next push is not blocked; loading is hidden
            // only if no newer request took over.
            activity.requestPending = false;
            if (token == activity.requestSeq) activity.hideLoading();
            ToastUtils.showShort("推送失败");
        }
    }
}
