/*
 * Builds MovieFoldersActivity's folder list as a coroutine body: MediaStore videos grouped by
 * bucket become folders, then each document tree with a persisted permission becomes one more. Any
 * folder whose key is in the hidden set is dropped, and the finished list goes to the adapter on
 * the UI thread. A failing query or tree is logged and skipped, so one bad source does not empty
 * the rest.
 */
package androidx.base;

import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.github.tvbox.osc.bean.VideoFolder;
import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.ui.activity.MovieFoldersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Scans the video folders: MediaStore folders plus the picked folder trees, less the hidden ones. */
public class FolderScanBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MovieFoldersActivity activity;

    public FolderScanBlock(MovieFoldersActivity activity, Continuation<?> c) {
        this.activity = activity;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> c) {
        Set<String> hidden = LocalVideoPrefs.getHidden();
        List<VideoFolder> folders = new ArrayList<>();
        try {
            for (Map.Entry<String, List<VideoInfo>> e : LoadVideosBlock.queryBuckets(activity, null).entrySet()) {
                VideoFolder folder = new VideoFolder(e.getKey(), e.getValue());
                // MediaStore folders are matched by their folder key, picked trees by the "saf:"
                // key built below.
                if (!hidden.contains(folder.getFolderKey())) folders.add(folder);
            }
        } catch (Exception e) {
            AppLog.e("FolderScanBlock", e);
        }
        // The picked trees are the ones whose read permission the app keeps.
        for (UriPermission p : activity.getContentResolver().getPersistedUriPermissions()) {
            Uri tree = p.getUri();
            String key = "saf:" + tree;
            if (hidden.contains(key)) continue;
            try {
                String docId = DocumentsContract.getTreeDocumentId(tree);
                // The name is what follows the last slash of the document id, or the colon when
                // there is no slash: "primary:Movies/Kids" gives "Kids", "primary:Movies" gives
                // "Movies".
                String name = docId.substring(docId.lastIndexOf(docId.contains("/") ? '/' : ':') + 1);
                folders.add(new VideoFolder(name, LoadVideosBlock.walkTree(activity, tree), key, tree.toString()));
            } catch (Exception e) {
                AppLog.e("FolderScanBlock", e);
            }
        }
        activity.runOnUiThread(() -> activity.folderAdapter.submitList(folders));
        return Unit.INSTANCE;
    }
}
