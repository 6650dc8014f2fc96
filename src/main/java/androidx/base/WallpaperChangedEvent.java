package androidx.base;

/** Event: the wallpaper changed. */
public class WallpaperChangedEvent {
}
