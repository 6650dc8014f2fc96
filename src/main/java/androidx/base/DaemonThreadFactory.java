package androidx.base;

import java.util.concurrent.ThreadFactory;

/** Thread factory shared by several executors; the tag names the thread. */
public class DaemonThreadFactory implements ThreadFactory {
    public final int tag;

    public DaemonThreadFactory(int tag) {
        this.tag = tag;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Tag 3, for example, gives "worker-3".
        Thread t = new Thread(r, tag == 10 ? "local-video-loader" : "worker-" + tag);
        // Daemon, so these pools never keep the process alive on their own.
        t.setDaemon(true);
        return t;
    }
}
