package androidx.base;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.github.tvbox.osc.ui.activity.LocalPlayActivity;

/** The external player came back. */
public class ExternalPlayerResult implements ActivityResultCallback<ActivityResult> {
    public final LocalPlayActivity activity;

    public ExternalPlayerResult(LocalPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // This is null when the player returned no result intent.
        Intent data = result.getData();
        // MX Player returns "position" (int ms), VLC "extra_position" (long ms).
        long position = data == null ? -1
                : data.hasExtra("extra_position") ? data.getLongExtra("extra_position", -1)
                : data.getIntExtra("position", -1);
        // A position of 0 also counts as nothing, so a return at the very start does not overwrite
        // saved progress.
        if (position <= 0) {
            // Nothing came back: the session stays, and the controller offers the same player again.
            return;
        }
        // The progress is saved before the player state is reset, and only then does in-app
        // playback restart.
        activity.saveProgress(position);
        activity.resetPlayerState();
        activity.playVideo(false);
    }
}
