package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.player.MyVideoView;

/** Binding of activity_local_play. */
public class p2 implements ViewBinding {
    public final FrameLayout a;
    public final MyVideoView b;

    public p2(FrameLayout root, MyVideoView videoView) {
        this.a = root;
        this.b = videoView;
    }

    public static p2 inflate(LayoutInflater inflater) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.activity_local_play, null, false);
        return new p2(root, root.findViewById(R.id.local_video_view));
    }

    @Override
    public View getRoot() {
        return a;
    }
}
