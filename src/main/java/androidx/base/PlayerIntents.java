package androidx.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.github.tvbox.osc.player.MyVideoView;

import org.json.JSONObject;

import java.util.Map;

/** Intents for external players, and the built-in player's configuration. */
public class PlayerIntents {
    /** A VIEW intent for the video with the position and title the common players read. */
    public static Intent view(String url, long position, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The position is sent twice: as an int under "position" and as a long under
        // "extra_position".
        intent.putExtra("position", (int) position);
        intent.putExtra("extra_position", position);
        intent.putExtra("title", title);
        // Asks players that support it to return a result when they finish.
        intent.putExtra("return_result", true);
        return intent;
    }

    /** The system chooser over every player that can open the video. */
    public static Intent chooser(Context context, String url, Map<String, String> headers, long position, String title) {
        // An empty or null url gives null; the headers are not put into the intent.
        if (TextUtils.isEmpty(url)) return null;
        return Intent.createChooser(view(url, position, title), "选择播放器");
    }

    /** The intent for one player type. */
    public static Intent forPlayer(int type, long position, Context context, String url, String title,
                           Map<String, String> headers, JSONObject extra) {
        // A type with no package gives null, as does an empty url.
        String pkg = ExternalPlayer.of(type).packageName();
        if (TextUtils.isEmpty(url) || pkg == null) return null;
        Intent intent = view(url, position, title);
        // Setting the package skips the chooser, so starting fails if that player is not
        // installed.
        intent.setPackage(pkg);
        return intent;
    }

    /** Starts the player directly (without waiting for a result); null when it cannot be built. */
    public static Boolean startPlayer(int type, long position, Context context, String url, String title,
                            Map<String, String> headers, JSONObject extra) {
        Intent intent = forPlayer(type, position, context, url, title, headers, extra);
        // Null, unlike FALSE, means the intent could not be built.
        if (intent == null) return null;
        // Any failure to start, such as no matching activity, returns FALSE instead of throwing.
        try {
            context.startActivity(intent);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /** Applies the player config ("mpv", "exoRender", "scale") to the view; null means defaults. */
    public static void applyConfig(MyVideoView view, JSONObject extra) {
        // Missing keys or a null extra give the system player, render type 0 and scale 0.
        boolean mpv = extra != null && extra.optBoolean("mpv", false);
        PlayerHelper.setupPlayer(view, mpv, extra == null ? 0 : extra.optInt("exoRender", 0));
        view.setScreenScaleType(extra == null ? 0 : extra.optInt("scale", 0));
    }
}
