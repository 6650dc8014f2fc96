package androidx.base;

import com.github.tvbox.osc.ui.widget.CastingOverlayView;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/** The cast in progress: its session, the overlay that shows it, and the job polling its state. */
public final class CastManager {
    public static volatile CastSession session;
    public static volatile CastingOverlayView overlay;
    public static Job updaterJob;
    public static final CoroutineScope scope = DlnaCastHelper.scope;
    /** Actions waiting for a session. */
    public static final List<Runnable> pending = new ArrayList<>();

    /** Makes the session current and runs what waited for it. */
    public static void start(CastSession newSession) {
        session = newSession;
        // Copied and cleared first, so an action that touches pending does not disturb this loop.
        List<Runnable> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Runnable action : waiting) {
            action.run();
        }
    }

    /** Stops polling and lets the overlay go; the session stays for an overlay that takes over. */
    public static void reset() {
        Job job = updaterJob;
        if (job != null) {
            // The polling loop also stops on its own once overlay is null.
            job.cancel(null);
            updaterJob = null;
        }
        overlay = null;
    }

    public static void runWhenSession(Runnable action) {
        // With a session, the action runs now on the caller's thread.
        if (session != null) {
            action.run();
        } else {
            pending.add(action);
        }
    }
}
