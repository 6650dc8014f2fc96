package androidx.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Places and draws danmaku against the stream clock {@link #now}: a scrolling item enters at the
 * right edge at its time and leaves the left edge SCROLL_MS later; a top or bottom item sits
 * centred in a row for FIXED_MS. Positions follow from the clock alone, so a stopped clock freezes
 * them and a seek puts them where they belong. Texts are drawn into bitmaps off the main thread.
 */
public final class DanmakuRenderer {
    public static final long SCROLL_MS = 8000;
    public static final long FIXED_MS = 4000;

    /** Draws the text bitmaps; it carries the overlay's alpha. */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float alpha = 1f;
    /** Scrolling items in the lanes. */
    public final ItemGroup primaryLayer = new ItemGroup(this);
    /** Scrolling items of a burst that filled every lane, half a lane lower, between them. */
    public final ItemGroup secondaryLayer = new ItemGroup(this);
    public final ItemGroup topGroup = new ItemGroup(this);
    public final ItemGroup bottomGroup = new ItemGroup(this);
    private final ItemGroup[] groups = {primaryLayer, secondaryLayer, topGroup, bottomGroup};
    public int viewWidth;
    public int viewHeight;
    public float textSize;
    public float laneHeight;
    public int laneCount;
    /** Stream time the items are drawn at. */
    public long now;
    /** Spent ActiveDanmaku, reused for the next ones. */
    public final ArrayDeque<ActiveDanmaku> pool = new ArrayDeque<>();
    public final TextCache textCache = new TextCache();
    /** Draws text bitmaps; made on first use. */
    public ExecutorService executor;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean released;
    private final float density;

    public DanmakuRenderer(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // viewHeight is still 0 here, so the text starts at the 14dp floor.
        updateMetrics();
    }

    /** Text scales with the view height, never below 14dp. */
    public void updateMetrics() {
        // For example, a 1080px view at density 2 gives max(28, 54) = 54px text and 70.2px lanes.
        textSize = Math.max(14 * density, viewHeight / 20f);
        laneHeight = textSize * 1.3f;
        textPaint.setTextSize(textSize);
        // Bitmaps of the old size are not drawn again.
        textCache.entries.clear();
    }

    public void layoutLanes() {
        // Truncates, so only whole lanes count: 1080 / 70.2 gives 15 lanes. A 0 height gives 0
        // lanes.
        laneCount = (int) (viewHeight / laneHeight);
    }

    public void clearActive() {
        for (ItemGroup group : groups) {
            // Every active item goes back to the pool for reuse.
            pool.addAll(group.items);
            group.items.clear();
        }
    }

    public static boolean isFixed(DanmakuItem item) {
        return item.mode == DanmakuItem.MODE_TOP || item.mode == DanmakuItem.MODE_BOTTOM;
    }

    public static long lifetime(DanmakuItem item) {
        return isFixed(item) ? FIXED_MS : SCROLL_MS;
    }

    /** Puts the item in a free lane or row; it is dropped when there is none. */
    public void place(DanmakuItem item, LaneTracker tracker) {
        // Reuses a spent item before making a new one.
        ActiveDanmaku a = pool.isEmpty() ? new ActiveDanmaku() : pool.pop();
        a.item = item;
        a.width = textPaint.measureText(item.text);
        a.key = key(item);
        ItemGroup group;
        int lane;
        if (isFixed(item)) {
            boolean top = item.mode == DanmakuItem.MODE_TOP;
            lane = tracker.fixedRow(item, top);
            group = top ? topGroup : bottomGroup;
            // Bottom rows count upward: row 0 sits one lane above the bottom edge.
            a.y = top ? lane * laneHeight : viewHeight - (lane + 1) * laneHeight;
        } else {
            lane = tracker.scrollLane(item, a.width);
            // Lanes from laneCount on go to the secondary layer, half a lane lower: with 15 lanes,
            // lane 16 sits at 1.5 lanes.
            group = lane < laneCount ? primaryLayer : secondaryLayer;
            a.y = lane < laneCount ? lane * laneHeight : (lane - laneCount + 0.5f) * laneHeight;
        }
        // Checked only after y is worked out; for a negative lane the group and y go unused.
        if (lane < 0) {
            pool.push(a);
            return;
        }
        group.items.add(a);
    }

    public void removeExpired(long time) {
        for (ItemGroup group : groups) {
            Iterator<ActiveDanmaku> it = group.items.iterator();
            while (it.hasNext()) {
                ActiveDanmaku a = it.next();
                // Expires once the clock reaches its time plus its lifetime; a scrolling item at
                // 1000 goes at 9000. After a seek back the difference is negative and nothing
                // expires.
                if (time - a.item.time >= lifetime(a.item)) {
                    it.remove();
                    pool.push(a);
                }
            }
        }
    }

    /** Left edge of the item's text at the clock. */
    public float xOf(ActiveDanmaku a) {
        if (isFixed(a.item)) {
            return (viewWidth - a.width) / 2;
        }
        // With a 1920 view and 80px text: x is 1920 at the item's time, 920 halfway, and -80 at
        // SCROLL_MS, just off the left.
        return viewWidth - (viewWidth + a.width) * (now - a.item.time) / SCROLL_MS;
    }

    public void drawItem(Canvas canvas, ActiveDanmaku a) {
        float x = xOf(a);
        // Items wholly outside the view are skipped.
        if (x > viewWidth || x + a.width < 0) {
            return;
        }
        Bitmap bitmap = textCache.entries.get(a.key);
        if (bitmap != null) {
            // prepare drew the text pad pixels in, so the bitmap is shifted left by the same pad
            // to put the text at x.
            canvas.drawBitmap(bitmap, x - outline(textSize), a.y, paint);
        } else {
            // Until the bitmap is ready, the text is drawn directly with the overlay's alpha.
            drawText(canvas, textPaint, a.item, x, a.y, laneHeight, paint.getAlpha());
        }
    }

    /** Draws the item's text into a bitmap on the executor, for drawItem to use once it is there. */
    public void prepare(final DanmakuItem item) {
        final String key = key(item);
        // The key holds textSize, so after updateMetrics every text is prepared again at the new
        // size.
        if (released || textCache.entries.containsKey(key)) {
            return;
        }
        if (executor == null) {
            // A single thread, so bitmaps are drawn one at a time in the order asked.
            executor = Executors.newSingleThreadExecutor();
        }
        // Taken now: the key was made with this textSize, so a bitmap finished after a resize
        // lands under a key no longer looked up.
        final float size = textSize;
        final float height = laneHeight;
        executor.execute(() -> {
            // A Paint of its own, since textPaint is set up on the main thread.
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(size);
            float pad = outline(size);
            // The text width plus a pad on each side for the outline; at 40px text the pad is 2px.
            Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(p.measureText(item.text) + 2 * pad),
                    (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
            drawText(new Canvas(bitmap), p, item, pad, 0, height, 255);
            // Stored on the main thread, where entries are read and cleared; nothing is stored
            // after release.
            handler.post(() -> {
                if (!released) {
                    textCache.entries.put(key, bitmap);
                }
            });
        });
    }

    private String key(DanmakuItem item) {
        // For example "54.0|16777215|hi"; the same text at another size or color is a different
        // bitmap.
        return textSize + "|" + item.color + "|" + item.text;
    }

    private static float outline(float size) {
        return size / 20;
    }

    private static void drawText(Canvas canvas, Paint p, DanmakuItem item, float x, float top, float height, int alpha) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // Centres the glyph box in the row: with height 70, ascent -40 and descent 10, the
        // baseline is (70 - 50) / 2 + 40 = 50.
        float baseline = top + (height - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        // A dark outline keeps light text readable over bright video.
        p.setStyle(Paint.Style.STROKE);
        // The stroke is twice the pad, so the half lying outside the glyphs fits within the pad.
        p.setStrokeWidth(2 * outline(p.getTextSize()));
        p.setColor(Color.BLACK);
        // setColor replaces the alpha, so it is set again after each color.
        p.setAlpha(alpha);
        canvas.drawText(item.text, x, baseline, p);
        p.setStyle(Paint.Style.FILL);
        // The item color has no alpha byte; it is made opaque first, then the overlay alpha
        // applies.
        p.setColor(0xFF000000 | item.color);
        p.setAlpha(alpha);
        canvas.drawText(item.text, x, baseline, p);
    }
}
