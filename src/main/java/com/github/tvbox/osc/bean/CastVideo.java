/*
 * Holds, unchanged after construction, what a cast needs to play one video. The shorter
 * constructors chain to the full one, filling in a null subtitle, false for live and 0 for both
 * positions.
 */
package com.github.tvbox.osc.bean;

/**
 * Video handed to a cast target: name, address, optional subtitle, live flag and positions.
 */
public final class CastVideo {
    private final String url;
    private final String name;
    private final String subtitle;
    private final boolean isLive;
    private final long positionMs;
    private final long durationMs;

    public CastVideo(String name, String url) {
        this(name, url, null, false);
    }

    public CastVideo(String name, String url, String subtitle) {
        this(name, url, subtitle, false);
    }

    public CastVideo(String name, String url, String subtitle, boolean isLive) {
        this(name, url, subtitle, isLive, 0L, 0L);
    }

    /**
     * Negative positions are clamped, so -500 becomes 0, the same value used for live or unknown.
     */
    public CastVideo(String name, String url, String subtitle, boolean isLive,
                     long positionMs, long durationMs) {
        this.name = name;
        this.url = url;
        this.subtitle = subtitle;
        this.isLive = isLive;
        this.positionMs = Math.max(0L, positionMs);
        this.durationMs = Math.max(0L, durationMs);
    }

    /**
     * This returns the url field; the getter name differs from the field name.
     */
    public String getUri() { return url; }
    public String getName() { return name; }
    public String getSubtitle() { return subtitle; }
    public boolean isLive() { return isLive; }
    /** 投屏起播位置，毫秒；直播或未知为 0 */
    public long getPositionMs() { return positionMs; }
    /** 总时长毫秒；直播或未知为 0 */
    public long getDurationMs() { return durationMs; }
}
