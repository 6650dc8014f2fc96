package androidx.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.github.tvbox.osc.base.App;
import com.github.tvbox.osc.bean.VideoInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class LocalVideoUtils {
    private LocalVideoUtils() {
    }

    /** True when the context shows the night (dark) theme. */
    public static boolean isNight(Context context) {
        // uiMode holds more than the night bits; the mask keeps only them, and an undefined mode
        // counts as day.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** A short stable key for a name (MD5, hex). */
    public static String md5Key(String name) {
        try {
            // String.valueOf turns null into "null", so null gets the same key as the text "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(name).getBytes("UTF-8"));
            // BigInteger drops leading zero bytes; %032x pads back to 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // The fallback key is a decimal hashCode, not 32 hex digits.
            return String.valueOf(String.valueOf(name).hashCode());
        }
    }

    /** The path is an existing file, or a content URI that can be opened. */
    public static boolean exists(String path) {
        if (TextUtils.isEmpty(path)) return false;
        if (path.startsWith("content://")) {
            try (AssetFileDescriptor fd = App.instance.getContentResolver()
                    .openAssetFileDescriptor(Uri.parse(path), "r")) {
                // Being able to open it proves it is readable; the descriptor is closed on return.
                return fd != null;
            } catch (Exception e) {
                return false;
            }
        }
        // A directory gives false.
        return new File(path).isFile();
    }

    /** The play URL of a path: content and other URIs as they are, a file path as a file URI. */
    public static String playUrl(String path) {
        if (TextUtils.isEmpty(path)) return "";
        if (path.contains("://")) return path;
        return Uri.fromFile(new File(path)).toString();
    }

    /** The key a video's progress is saved under. */
    public static String progressKey(VideoInfo item) {
        if (item == null || TextUtils.isEmpty(item.getPath())) return null;
        // E.g. "local:" followed by 32 hex digits; null means progress is not saved.
        return "local:" + md5Key(item.getPath());
    }
}
