package androidx.base;

import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.player.controller.LocalVideoController;
import com.github.tvbox.osc.ui.activity.LocalPlayActivity;
import com.github.tvbox.osc.ui.widget.drawer.PlayerDrawerHost;

import java.util.ArrayList;

/** Runnable shared by several hosts; the tag says which job. */
public class d72 implements Runnable {
    public final Object host;
    public final int a;
    public final int tag;
    public final long b;

    public d72(Object host, int a, int tag, long b) {
        this.host = host;
        this.a = a;
        this.tag = tag;
        this.b = b;
    }

    @Override
    public void run() {
        if (tag == 2) {
            // Off the main thread: load the folder's videos, then start playing on the main thread.
            LocalPlayActivity act = (LocalPlayActivity) host;
            ArrayList<VideoInfo> list = new ArrayList<>(LoadVideosBlock.load(act, act.bucketDisplayName, act.safTreeUri));
            if (list.isEmpty() && act.videoPath != null) {
                list.add(new VideoInfo(b, act.videoPath, new java.io.File(act.videoPath).getName(), 0));
            }
            int index = LocalPlayActivity.indexOfVideo(list, b, act.videoPath, a);
            act.runOnUiThread(() -> {
                if (act.isFinishing() || act.isDestroyed()) return;
                act.hideLoading();
                if (index < 0) {
                    o02.a(0, "视频不存在或已被删除");
                    act.finish();
                    return;
                }
                act.videoList = list;
                act.currentIndex = index;
                act.controller = new LocalVideoController(act);
                act.videoView.setVideoController(act.controller);
                act.drawerHost = new PlayerDrawerHost(act);
                act.orientationListener = new s71(act);
                act.orientationListener.b(!hk0.H());
                act.extraJson = null;
                act.playVideo(false);
            });
        }
    }
}
