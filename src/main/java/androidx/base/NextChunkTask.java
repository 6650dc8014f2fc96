/*
 * A Runnable run once the adapter has taken one chunk. It calls loadNextChunk with the start page,
 * load token and folder level captured when it was created, so the chunked load continues from
 * where it stopped.
 */
package androidx.base;

import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;

/** Runs once the adapter has taken a chunk: hands over the next one. */
public final class NextChunkTask implements Runnable {
    private final int loadToken;
    private final FolderBrowseActivity activity;
    private final int startPage;
    private final FolderLevel state;

    public NextChunkTask(int loadToken, FolderBrowseActivity activity, int startPage, FolderLevel state) {
        this.loadToken = loadToken;
        this.activity = activity;
        this.startPage = startPage;
        this.state = state;
    }

    @Override
    public void run() {
        activity.loadNextChunk(startPage, loadToken, state);
    }
}
