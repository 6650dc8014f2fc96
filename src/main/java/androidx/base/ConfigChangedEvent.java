package androidx.base;

/** Event: the source config changed (1: api_url switched), so the home page reloads. */
public class ConfigChangedEvent {
    public final int type;

    public ConfigChangedEvent(int type) {
        this.type = type;
    }
}
