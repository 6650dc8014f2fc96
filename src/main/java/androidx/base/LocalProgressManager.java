package androidx.base;

import android.text.TextUtils;

import com.github.tvbox.osc.ui.activity.LocalPlayActivity;

import xyz.doikki.videoplayer.player.ProgressManager;

/** Progress of one local video, kept in "video_progress_sp" under the video's key. */
public class LocalProgressManager extends ProgressManager {
    public final LocalPlayActivity activity;
    public final String key;
    /** The video was reached by skipping a missing one: it starts from the beginning. */
    public final boolean changed;
    public final String path;

    public LocalProgressManager(LocalPlayActivity activity, String key, boolean changed, String path) {
        this.activity = activity;
        this.key = key;
        this.changed = changed;
        this.path = path;
    }

    @Override
    public void saveProgress(String url, long progress) {
        // Zero or negative progress is never stored, so an earlier value is kept; with no key
        // nothing is saved.
        if (progress > 0 && !TextUtils.isEmpty(key)) {
            Prefs.of("video_progress_sp").prefs.edit().putLong(key, progress).apply();
        }
    }

    @Override
    public long getSavedProgress(String url) {
        // A video reached by skipping always starts at 0, whatever was saved.
        if (changed) return 0;
        long progress = TextUtils.isEmpty(key) ? 0 : Prefs.of("video_progress_sp").prefs.getLong(key, 0);
        // Falls back to a value stored under the raw path; saves always go under key.
        if (progress <= 0 && !TextUtils.isEmpty(path)) {
            progress = Prefs.of("video_progress_sp").prefs.getLong(path, 0);
        }
        return progress;
    }
}
