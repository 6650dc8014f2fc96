package androidx.base;

/** Background jobs; tag 6 is the automatic backup on exit. */
public final class v4 implements Runnable {
    public final int tag;

    public v4(int tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        if (tag == 6) {
            ca2 task = new ca2("exit");
            t9.f = task;
            task.run();
        }
    }
}
