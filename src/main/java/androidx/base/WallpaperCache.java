package androidx.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** The decoded wallpaper, kept once for every screen, and the key (file, date, tint) it was made for. */
public final class WallpaperCache {
    public static Bitmap bitmap;
    public static Object key;

    public static Object keyOf(File file, boolean dark) {
        // The modification time is part of the key, so a file rewritten in place gives a new key;
        // dark means a change of tint no longer matches.
        return file.getAbsolutePath() + "|" + file.lastModified() + "|" + dark;
    }

    /** Decodes the file at most about 720 px wide (it only backs a bar); null clears the cache. */
    public static synchronized void decode(File file, boolean dark) {
        if (file == null) {
            bitmap = null;
            key = null;
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For a 4000 px wide image: 2000 and then 1000 are still at least 720, so the sample
        // becomes 4 and the bitmap comes out 1000 wide. If the bounds read fails, the width is
        // below 720 and the sample stays 1.
        while (bounds.outWidth / (options.inSampleSize * 2) >= 720) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        WallpaperCache.bitmap = bitmap;
        // A key is set only when decoding succeeded, so a failed decode leaves no key that can
        // match.
        key = bitmap == null ? null : keyOf(file, dark);
    }
}
