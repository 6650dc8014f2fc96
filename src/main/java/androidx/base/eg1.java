package androidx.base;

/** Event: the source config changed (1: api_url switched), so the home page reloads. */
public class eg1 {
    public final int a;

    public eg1(int type) {
        this.a = type;
    }
}
