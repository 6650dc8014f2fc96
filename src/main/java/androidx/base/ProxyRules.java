package androidx.base;

import java.util.HashSet;
import java.util.Set;

/** Hosts whose streams must go through the local proxy before mpv plays them. */
public class ProxyRules {
    /** Rules waiting to be applied; filled by whoever configures the proxy. */
    public static final Set<String> pendingHosts = new HashSet<>();

    public final Set<String> hosts;

    public ProxyRules(Set<String> hosts) {
        this.hosts = hosts;
    }

    public static ProxyRules fromPending() {
        // Copies the pending set, so later changes to pendingHosts do not reach this instance.
        return new ProxyRules(new HashSet<>(pendingHosts));
    }
}
