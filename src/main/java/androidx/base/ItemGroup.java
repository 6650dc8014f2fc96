package androidx.base;

import android.graphics.Canvas;

import java.util.LinkedList;

/** Danmaku of one kind on screen (scrolling lanes, top rows or bottom rows), drawn by their renderer. */
public final class ItemGroup {
    public final LinkedList<ActiveDanmaku> items = new LinkedList<>();
    public final DanmakuRenderer owner;

    public ItemGroup(DanmakuRenderer owner) {
        this.owner = owner;
    }

    public void draw(Canvas canvas) {
        // Drawn in list order, so later items paint over earlier ones.
        for (ActiveDanmaku item : items) {
            owner.drawItem(canvas, item);
        }
    }
}
