/*
 * Handles taps, long presses and the checked count for the video list shown by VideoListActivity.
 * In select mode, a tap flips the item's check, then refreshes its row and the count. Outside
 * select mode, a tap opens LocalPlayActivity with the folder name, the SAF tree URI, and the
 * video's path, id and list position. A long press first turns on select mode through the activity
 * if it is off, then checks the item. onSelectCount copies the count it receives into
 * activity.selectCount.
 */
package androidx.base;

import android.content.Intent;
import android.view.View;

import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.ui.activity.LocalPlayActivity;
import com.github.tvbox.osc.ui.activity.VideoListActivity;

/** The video list's item click, long click and checked-count listener. */
public class VideoListListener implements VideoInfoAdapter.OnItemClickListener,
        VideoInfoAdapter.OnItemLongClickListener, VideoInfoAdapter.OnSelectCountListener {
    public final VideoListActivity activity;

    public VideoListListener(VideoListActivity activity) {
        this.activity = activity;
    }

    /** In select mode a tap toggles the check; otherwise it plays the video. */
    @Override
    public void onItemClick(VideoInfoAdapter adapter, View view, int position) {
        // A negative position is dropped before get() would throw IndexOutOfBoundsException.
        if (position < 0) return;
        VideoInfo v = adapter.getItems().get(position);
        if (adapter.selectMode) {
            v.setChecked(!v.isChecked());
            adapter.notifyItemChanged(position);
            // The row is redrawn first, then the total is reported again so the count follows the
            // toggle.
            adapter.notifySelectCount();
            return;
        }
        Intent intent = new Intent(activity, LocalPlayActivity.class);
        intent.putExtra("bucketDisplayName", activity.bucketName);
        intent.putExtra("safTreeUri", activity.safTreeUri);
        intent.putExtra("videoPath", v.getPath());
        intent.putExtra("videoId", v.getId());
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /** A long press starts select mode with this video checked. */
    @Override
    public boolean onItemLongClick(VideoInfoAdapter adapter, View view, int position) {
        if (position < 0) return true;
        // setSelectMode is called only when the adapter is not yet in select mode, so a second
        // long press does not switch modes again.
        if (!adapter.selectMode) activity.setSelectMode(true);
        adapter.getItems().get(position).setChecked(true);
        adapter.notifyItemChanged(position);
        adapter.notifySelectCount();
        return true;
    }

    @Override
    public void onSelectCount(int count) {
        activity.selectCount = count;
    }
}
