/*
 * A Runnable holding a MyVideoView and a tag: on run, tag 2 refreshes the view's surface through
 * MyVideoView.refreshSurface, and any other tag does nothing.
 */
package androidx.base;

import com.github.tvbox.osc.player.MyVideoView;

public class MyVideoViewTask implements Runnable {
    public final MyVideoView view;
    public final int tag;

    public MyVideoViewTask(MyVideoView view, int tag) {
        this.view = view;
        this.tag = tag;
    }

    @Override
    public void run() {
        if (tag == 2) {
            MyVideoView.refreshSurface(view);
        }
    }
}
