/*
 * Loads the videos of one folder as a coroutine body, then hands the list to the screen's adapter
 * on the UI thread. invoke reads the activity's bucketName and safTreeUri and calls load. load
 * walks the picked document tree when a tree URI is set, and otherwise queries MediaStore for that
 * one bucket. activity.loading is raised before the load and cleared only after the UI thread has
 * submitted the list, so the flag covers the whole round trip. In select mode, each item's check
 * is restored from selectedKeys through VideoListActivity.keyOf.
 */
package androidx.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.ui.activity.VideoListActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Loads a folder's videos off the main thread, then shows them, keeping checks in select mode. */
public class LoadVideosBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final VideoListActivity activity;
    public final boolean selectMode;
    public final Set<String> selectedKeys;

    /**
     * The Continuation argument is not kept; the block holds only the activity and the selection
     * state.
     */
    public LoadVideosBlock(VideoListActivity activity, boolean selectMode, Set<String> selectedKeys, Continuation<?> c) {
        this.activity = activity;
        this.selectMode = selectMode;
        this.selectedKeys = selectedKeys;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> c) {
        activity.loading = true;
        List<VideoInfo> list;
        // Any exception from the query or the tree walk leaves an empty list, so the UI still gets
        // a list and the loading flag is still cleared.
        try {
            list = load(activity, activity.bucketName, activity.safTreeUri);
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        // An effectively final copy is needed for the lambda to capture it.
        final List<VideoInfo> items = list;
        activity.runOnUiThread(() -> {
            if (selectMode) {
                // Items missing from selectedKeys are explicitly unchecked, so a reused VideoInfo
                // never keeps a stale check.
                for (VideoInfo v : items) v.setChecked(selectedKeys.contains(VideoListActivity.keyOf(v)));
            }
            activity.adapter.submitList(items);
            // Runs after submitList, so the count is taken over the new items.
            if (selectMode) activity.adapter.notifySelectCount();
            activity.loading = false;
        });
        // Everything above runs without suspending, so Unit is returned directly.
        return Unit.INSTANCE;
    }

    /** The videos of a picked folder tree, or else of a MediaStore folder. */
    public static List<VideoInfo> load(Context context, String bucketName, String safTreeUri) {
        // A tree URI wins when both a tree URI and a bucket name are set.
        if (!TextUtils.isEmpty(safTreeUri)) return walkTree(context, Uri.parse(safTreeUri));
        // With no bucket name, an empty list is returned rather than querying every video.
        if (TextUtils.isEmpty(bucketName)) return new ArrayList<>();
        // Because the query is filtered to this bucket, the map holds at most this key; get gives
        // null when no row matched.
        List<VideoInfo> list = queryBuckets(context, bucketName).get(bucketName);
        return list == null ? new ArrayList<>() : list;
    }

    /** MediaStore videos grouped by folder name; only that folder when bucketName is given. */
    public static LinkedHashMap<String, List<VideoInfo>> queryBuckets(Context context, String bucketName) {
        // Insertion order keeps the buckets in the order their first video appears in the
        // display-name sort.
        LinkedHashMap<String, List<VideoInfo>> groups = new LinkedHashMap<>();
        // The indices 0 to 4 read in the loop below depend on this column order.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        // A null bucket name means no filter, so all videos are grouped.
        String selection = bucketName == null ? null : MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?";
        String[] args = bucketName == null ? null : new String[]{bucketName};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Video.Media.DISPLAY_NAME + " ASC")) {
            // A null cursor yields an empty map.
            while (cursor != null && cursor.moveToNext()) {
                String bucket = cursor.getString(3);
                // Videos with no bucket name are grouped under the empty key.
                if (bucket == null) bucket = "";
                List<VideoInfo> list = groups.get(bucket);
                if (list == null) groups.put(bucket, list = new ArrayList<>());
                // The arguments are id, file path, display name and duration, taken from columns
                // 0, 1, 2 and 4.
                list.add(new VideoInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(4)));
            }
        }
        return groups;
    }

    /** The video documents under a picked tree, sub-folders included. */
    public static List<VideoInfo> walkTree(Context context, Uri treeUri) {
        List<VideoInfo> list = new ArrayList<>();
        // The walk starts at the root document of the picked tree.
        walk(context, treeUri, DocumentsContract.getTreeDocumentId(treeUri), list);
        return list;
    }

    private static void walk(Context context, Uri treeUri, String parentId, List<VideoInfo> out) {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId);
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE};
        try (Cursor cursor = context.getContentResolver().query(children, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                String mime = cursor.getString(2);
                // Sub-folders are recursed depth-first, so their videos land in the list in
                // visiting order; recursion depth equals folder nesting depth.
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mime)) {
                    walk(context, treeUri, id, out);
                } else if (mime != null && mime.startsWith("video/")) {
                    Uri doc = DocumentsContract.buildDocumentUriUsingTree(treeUri, id);
                    // The projection has no id or duration, so both are 0; the path is the
                    // document URI, not a file path.
                    out.add(new VideoInfo(0, doc.toString(), cursor.getString(1), 0));
                }
            }
        }
    }
}
