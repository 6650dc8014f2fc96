package androidx.base;

/** Holds the preview start handed over before an mpv reopen. */
public class PlayUrlHelper {
    public static int lastType;
    public static String lastPreviewStart;

    /**
     * Overwrites both fields, so only the last submit before the reopen is kept.
     */
    public static void submit(int type, String previewStart) {
        lastType = type;
        lastPreviewStart = previewStart;
    }
}
