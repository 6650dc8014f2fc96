package androidx.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The backup runner: one backup at a time on executor; running is the one in flight, task its work. */
public final class BackupRunner {
    /**
     * One thread, so backups queued together run one after another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static volatile Future running;
    public static volatile BackupTask task;
}
