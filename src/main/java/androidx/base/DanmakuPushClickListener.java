/*
 * Turns a click on the danmaku API push screen into the action picked by the tag given at
 * construction: one tag closes the activity, the other posts the danmaku API list as a form to the
 * TV host. A push shares the activity's request state. It sets requestPending and takes a request
 * id before sending, and undoes both when building or sending the form throws, so a second push is
 * refused while one is in flight.
 */
package androidx.base;

import android.text.TextUtils;
import android.view.View;

import com.github.tvbox.osc.ui.activity.DanmakuApiPushActivity;

import java.util.List;

import okhttp3.FormBody;

/** Clicks on DanmakuApiPushActivity: 0 the title-bar back, 1 push the API list to the TV. */
public final class DanmakuPushClickListener implements View.OnClickListener {
    public final DanmakuApiPushActivity activity;
    public final int tag;

    public DanmakuPushClickListener(DanmakuApiPushActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        // A tag other than 0 or 1 does nothing.
        switch (tag) {
            case 0:
                activity.finish();
                break;
            case 1:
                push();
                break;
        }
    }

    /** Same guards as the other remote requests: connected, and nothing already in flight. */
    private void push() {
        // Returns with no message when the host is not ready or another request or connection is
        // under way.
        if (!activity.isReadyToConnect() || activity.requestPending || activity.connecting) return;
        List apis = DanmakuApiPushActivity.getDanmakuApis();
        activity.requestPending = true;
        int token = activity.nextRequestId();
        try {
            // The list is joined with commas, so two APIs a and b go out as "a,b".
            FormBody form = new FormBody.Builder()
                    .add("do", "danmaku")
                    .add("apis", TextUtils.join(",", apis))
                    .build();
            TvRemoteApi.sendForm(activity.host, form, "已推送 " + apis.size() + " 个弹幕接口到电视",
                    new RemoteResultCallback(activity, token, 7));
        } catch (Throwable e) {
            activity.requestPending = false;
            // Loading is hidden only when requestSeq still equals this id, that is, when no newer
            // request has taken an id since.
            if (token == activity.requestSeq) activity.hideLoading();
            // Clearing requestPending above matters: without it the guard would refuse every later
            // push.
            ToastUtils.showShort("推送失败");
        }
    }
}
