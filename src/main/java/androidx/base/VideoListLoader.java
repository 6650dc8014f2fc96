/*
 * A Runnable that does nothing unless tag is 2. With tag 2 it builds a LocalPlayActivity's
 * playlist on the calling thread, then sets up and starts the player on the UI thread. The list
 * comes from LoadVideosBlock.load for the activity's bucket and SAF tree. indexOfVideo then finds
 * the start index from the id, the path and the position.
 */
package androidx.base;

import android.widget.Toast;

import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.player.controller.LocalVideoController;
import com.github.tvbox.osc.ui.activity.LocalPlayActivity;
import com.github.tvbox.osc.ui.widget.drawer.PlayerDrawerHost;

import java.util.ArrayList;

/** Runnable shared by several hosts; the tag says which job. */
public class VideoListLoader implements Runnable {
    public final Object host;
    public final int position;
    public final int tag;
    public final long videoId;

    public VideoListLoader(Object host, int position, int tag, long videoId) {
        this.host = host;
        this.position = position;
        this.tag = tag;
        this.videoId = videoId;
    }

    @Override
    public void run() {
        if (tag == 2) {
            // Off the main thread: load the folder's videos, then start playing on the main thread.
            LocalPlayActivity act = (LocalPlayActivity) host;
            ArrayList<VideoInfo> list = new ArrayList<>(LoadVideosBlock.load(act, act.bucketDisplayName, act.safTreeUri));
            // With an empty folder but a known path, a one-item list made from that file lets the
            // single video still play.
            if (list.isEmpty() && act.videoPath != null) {
                list.add(new VideoInfo(videoId, act.videoPath, new java.io.File(act.videoPath).getName(), 0));
            }
            int index = LocalPlayActivity.indexOfVideo(list, videoId, act.videoPath, position);
            act.runOnUiThread(() -> {
                // The activity may have closed while the list loaded, so nothing is set up on a
                // screen that is going away.
                if (act.isFinishing() || act.isDestroyed()) return;
                act.hideLoading();
                // No match for the id, path or position ends the screen after a short toast.
                if (index < 0) {
                    ToastUtils.show(Toast.LENGTH_SHORT, "视频不存在或已被删除");
                    act.finish();
                    return;
                }
                act.videoList = list;
                act.currentIndex = index;
                act.controller = new LocalVideoController(act);
                act.videoView.setVideoController(act.controller);
                act.drawerHost = new PlayerDrawerHost(act);
                act.orientationListener = new PlayerOrientationListener(act);
                // The listener is started with true when the screen is not in portrait.
                act.orientationListener.start(!ScreenUtils.isPortrait());
                act.extraJson = null;
                // Playback starts last, after the list, index, controller, drawer host and
                // orientation listener are all in place.
                act.playVideo(false);
            });
        }
    }
}
