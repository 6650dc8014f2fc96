package androidx.base;

/** One danmaku comment, as the danmaku API sends it (the field names are the JSON keys). */
public final class DanmakuItem {
    public static final int MODE_SCROLL = 1;
    /**
     * Only MODE_TOP and MODE_BOTTOM change placement; any other value scrolls like MODE_SCROLL.
     */
    public static final int MODE_BOTTOM = 4;
    public static final int MODE_TOP = 5;

    /** When it appears, in ms of the danmaku stream clock. */
    public long time;
    /**
     * The renderer measures and draws this text, so it must be set before the item is placed.
     */
    public String text;
    /** MODE_TOP or MODE_BOTTOM sit still; anything else scrolls. */
    public int mode = MODE_SCROLL;
    /** 0xRRGGBB. */
    public int color = 0xFFFFFF;
}
