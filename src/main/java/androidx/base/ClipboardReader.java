package androidx.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.github.tvbox.osc.base.App;

public final class ClipboardReader {
    /** The text of the primary clip, or null when the clipboard is empty. */
    public static CharSequence readText() {
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // From Android 10 on this is null unless the app has input focus, which then reads as an
        // empty clipboard.
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return null;
        // A URI or intent clip is turned into text; the result may be empty.
        return clip.getItemAt(0).coerceToText(App.instance);
    }
}
