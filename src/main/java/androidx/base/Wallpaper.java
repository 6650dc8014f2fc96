package androidx.base;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.github.tvbox.osc.base.App;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/** The app wallpaper: an image file named by Hawk "wallpaper_path". */
public final class Wallpaper {
    /** The wallpaper file, or null when none is set or the file is gone. */
    public static File file() {
        String path = Hawk.get("wallpaper_path", "");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // A path whose file was deleted or moved reads as no wallpaper.
        return file.isFile() ? file : null;
    }

    /** True in night mode: the wallpaper is then tinted dark instead of light. */
    public static boolean isDark() {
        int mode = App.instance.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Sets (or clears, with null) the wallpaper, decodes it and tells the screens (WallpaperChangedEvent). */
    public static void set(File file) {
        // An empty path stands for no wallpaper.
        Hawk.put("wallpaper_path", file == null ? "" : file.getAbsolutePath());
        // decode reads the path back through file(), so a path that is not a file clears the cache
        // just as null does. The cache is updated before the event is posted, so screens see the
        // new bitmap.
        WallpaperCache.decode(file(), isDark());
        EventBus.getDefault().post(new WallpaperChangedEvent());
    }
}
