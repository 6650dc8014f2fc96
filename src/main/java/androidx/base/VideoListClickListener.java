/*
 * Acts on the video list's selection bar, each instance bound to one tag. Select-all checks every
 * item in the activity's adapter, and clear defers to the activity. Delete collects the checked
 * items, asks for confirmation, then removes them on the IO dispatcher in the activity's lifecycle
 * scope. When deletion ends, the UI thread shows the count, leaves select mode and refreshes the
 * selection.
 */
package androidx.base;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.ui.activity.VideoListActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** The selection bar: 0 select all, 1 clear, 2 delete the checked videos. */
public class VideoListClickListener implements View.OnClickListener {
    public final VideoListActivity activity;
    public final int tag;

    public VideoListClickListener(VideoListActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        VideoInfoAdapter adapter = activity.adapter;
        if (tag == 0) {
            // The checks are set on the items themselves and no diff runs, so the full refresh and
            // the recount below are needed.
            for (VideoInfo item : adapter.getItems()) item.setChecked(true);
            adapter.notifyDataSetChanged();
            adapter.notifySelectCount();
        } else if (tag == 1) {
            activity.clearSelection();
        } else if (tag == 2) {
            // The checked items are copied before the dialog opens, so replacing the adapter's
            // list afterwards does not change what is deleted.
            List<VideoInfo> checked = new ArrayList<>();
            for (VideoInfo item : adapter.getItems()) if (item.isChecked()) checked.add(item);
            if (checked.isEmpty()) {
                ToastUtils.showShort("请先选择视频");
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage("删除选中的 " + checked.size() + " 个视频？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", (d, w) -> delete(checked))
                    .show();
        }
    }

    public void delete(List<VideoInfo> checked) {
        // This lambda is the coroutine body. It makes blocking content resolver calls, which is
        // why it is launched on Dispatchers.IO.
        Function2<CoroutineScope, Continuation<? super Unit>, Object> block = (scope, c) -> {
            int deleted = 0;
            for (VideoInfo item : checked) {
                try {
                    // A positive id is a MediaStore row, deleted through its content URI, and the
                    // call returns the number of rows removed. Otherwise the path is parsed as a
                    // document URI, and the item counts as one when deleteDocument returns true.
                    if (item.getId() > 0) {
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.getId());
                        deleted += activity.getContentResolver().delete(uri, null, null);
                    } else if (DocumentsContract.deleteDocument(activity.getContentResolver(), Uri.parse(item.getPath()))) {
                        deleted++;
                    }
                } catch (Exception e) {
                    // A failing item is logged and skipped, so the rest still run and the toast
                    // counts only what was removed. For example, 3 checked with one failure shows
                    // 2.
                    AppLog.e("VideoList", e);
                }
            }
            final int count = deleted;
            // The result is posted to the UI thread because this block runs on an IO thread.
            activity.runOnUiThread(() -> {
                ToastUtils.showShort("已删除 " + count + " 个视频");
                activity.setSelectMode(false);
                activity.refreshSelection();
            });
            return Unit.INSTANCE;
        };
        // The job is stored on the activity. The lifecycle scope cancels it when the activity is
        // destroyed.
        activity.pendingJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity),
                Dispatchers.getIO(), CoroutineStart.DEFAULT, block);
    }
}
