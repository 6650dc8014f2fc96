/*
 * Hand-written view binding for the local player screen: inflate builds activity_local_play with
 * no parent and looks up the video view once, and getRoot returns the root FrameLayout for the
 * activity to show.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.player.MyVideoView;

/** Binding of activity_local_play. */
public class LocalPlayBinding implements ViewBinding {
    public final FrameLayout root;
    public final MyVideoView localVideoView;

    public LocalPlayBinding(FrameLayout root, MyVideoView videoView) {
        this.root = root;
        this.localVideoView = videoView;
    }

    public static LocalPlayBinding inflate(LayoutInflater inflater) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.activity_local_play, null, false);
        // The layout must contain local_video_view; otherwise the field is null.
        return new LocalPlayBinding(root, root.findViewById(R.id.local_video_view));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
