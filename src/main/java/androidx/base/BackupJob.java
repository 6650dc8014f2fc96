package androidx.base;

/** Background jobs; tag 6 is the automatic backup on exit. */
public final class BackupJob implements Runnable {
    public final int tag;

    public BackupJob(int tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        if (tag == 6) {
            BackupTask task = new BackupTask("exit");
            // Published before it runs, so an exit can reach its HTTP call and cancel it.
            BackupRunner.task = task;
            task.run();
        }
    }
}
