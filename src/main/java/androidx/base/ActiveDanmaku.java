package androidx.base;

/** A danmaku on screen: its item, the measured text width and the top of the lane it got. */
public final class ActiveDanmaku {
    public DanmakuItem item;
    public float width;
    public float y;
    /** Key of its prepared bitmap in the renderer's text cache. */
    public String key;
}
