package androidx.base;

import com.github.tvbox.osc.player.MyVideoView;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;
import xyz.doikki.videoplayer.render.TextureRenderViewFactory;

public class PlayerHelper {
    /** Picks the engine (mpv or the system player) and the render view for the next open. */
    public static void setupPlayer(MyVideoView view, boolean useMpv, int exoRenderType) {
        view.setExoRenderType(exoRenderType);
        // Each open gets a fresh MpvPlayer from this factory; otherwise the stock MediaPlayer
        // factory is used.
        view.setPlayerFactory(useMpv ? new PlayerFactory<MpvPlayer>() {
            @Override
            public MpvPlayer createPlayer(android.content.Context context) {
                return new MpvPlayer(context);
            }
        } : AndroidMediaPlayerFactory.create());
        // Both engines use the texture render view.
        view.setRenderViewFactory(TextureRenderViewFactory.create());
    }
}
