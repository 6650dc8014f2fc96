package androidx.base;

import com.github.tvbox.osc.base.BaseTvRemoteActivity;

/**
 * Hands a TV request's result to the screen that sent it (tag 6: TvControl's search and URL push,
 * tag 7: a push from TvSync or the danmaku screen). The token lets the screen drop stale results.
 */
public final class RemoteResultCallback {
    public final BaseTvRemoteActivity activity;
    public final int token;
    public final int tag;

    public RemoteResultCallback(Object activity, int token, int tag) {
        // Cast here, so a host that is not a BaseTvRemoteActivity fails at creation, not at the
        // result.
        this.activity = (BaseTvRemoteActivity) activity;
        this.token = token;
        this.tag = tag;
    }

    /** Called on the main thread by TvRemoteApi. */
    public void onResult(boolean ok, String message) {
        // Results for any other tag are dropped.
        switch (tag) {
            case 6:
            case 7:
                activity.onRequestResult(token, message, ok);
                break;
        }
    }
}
