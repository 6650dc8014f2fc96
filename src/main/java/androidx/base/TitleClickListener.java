package androidx.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.github.tvbox.osc.ui.widget.PlayerTitleView;

import xyz.doikki.videoplayer.util.PlayerUtils;

/** Click listener shared by several views; the tag says which action. */
public class TitleClickListener implements View.OnClickListener {
    public final Object host;
    public final int tag;

    public TitleClickListener(Object host, int tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        // Only tag 6 is handled. Other tags do nothing.
        switch (tag) {
            case 6: {
                // Title bar back: leave fullscreen and turn back to portrait.
                PlayerTitleView view = (PlayerTitleView) host;
                Activity act = PlayerUtils.scanForActivity(view.getContext());
                // Acts only in fullscreen with a controller. Otherwise the click does nothing.
                if (act != null && view.controller != null && view.controller.isFullScreen()) {
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    view.controller.stopFullScreen();
                }
                break;
            }
        }
    }
}
