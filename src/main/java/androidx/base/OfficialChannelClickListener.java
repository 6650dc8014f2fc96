/*
 * Click listener for the official channel's buttons, told apart by tag; both act on the activity's
 * shareUrl. Tag 0 opens the link with ACTION_VIEW, and any other tag copies it as plain text and
 * shows a toast.
 */
package androidx.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.github.tvbox.osc.ui.activity.OfficialChannelActivity;

/** The official channel's buttons: 0 opens the link, 1 copies it. */
public final class OfficialChannelClickListener implements View.OnClickListener {
    public final OfficialChannelActivity activity;
    public final int tag;

    public OfficialChannelClickListener(OfficialChannelActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        if (tag == 0) {
            try {
                // If no app can handle the link, startActivity throws; the catch shows a toast
                // instead of crashing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.shareUrl)));
            } catch (Exception e) {
                ToastUtils.showShort("没有可以打开链接的应用");
            }
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // "link" is only the clip's label; the copied text is shareUrl.
            clipboard.setPrimaryClip(ClipData.newPlainText("link", activity.shareUrl));
            ToastUtils.showShort("链接已复制");
        }
    }
}
