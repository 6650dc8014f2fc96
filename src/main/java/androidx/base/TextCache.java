package androidx.base;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/** Prepared text bitmaps by key, least recently drawn dropped first so memory stays bounded. */
public final class TextCache {
    private static final int MAX_ENTRIES = 200;

    /**
     * The true flag orders entries by access, so get() also refreshes an entry. The 201st entry
     * evicts the least recently used one.
     */
    public final LinkedHashMap<String, Bitmap> entries = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
}
