package androidx.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.ui.activity.DanmakuApiPushActivity;
import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;

/** Item clicks of several lists, told apart by tag. */
public final class ListItemClickListener {
    private final Object host;
    private final int tag;

    public ListItemClickListener(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    public void onItemClick(int position, Object item) {
        switch (tag) {
            // Tags 12 and 21 are handled; any other tag does nothing.
            case 12:
                copyApi((DanmakuApiPushActivity) host, (String) item);
                break;
            case 21:
                openFolder((FolderBrowseActivity) host, (VodInfo) item);
                break;
            default:
                break;
        }
    }

    // A folder item opens one level down; a video item is for the detail screen, not in this tree.
    private static void openFolder(FolderBrowseActivity activity, VodInfo item) {
        if (!item.folder) {
            return;
        }
        // pageStack grows at the end, so its last entry is the folder now shown.
        activity.pageStack.addLast(new FolderLevel(item.id, item.name));
        activity.resetBrowseState();
        activity.adapter.clear();
        activity.getBinding().titleBar.titleView.setText(item.name);
        // Paging state is reset and the list emptied before this load of the new level.
        activity.loadMore();
    }

    // A danmaku API row of DanmakuApiPushActivity is copied, to paste it elsewhere.
    private static void copyApi(DanmakuApiPushActivity activity, String api) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held; the label is "danmaku_api".
        clipboard.setPrimaryClip(ClipData.newPlainText("danmaku_api", api));
        ToastUtils.showShort("已复制：" + api);
    }
}
