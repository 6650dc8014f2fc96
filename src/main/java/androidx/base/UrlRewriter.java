package androidx.base;

import java.util.LinkedHashMap;
import java.util.Map;

/** Prefix rules that rewrite play addresses for the built-in players. */
public class UrlRewriter {
    public static final Map<String, String> rules = new LinkedHashMap<>();

    /** The rewritten URL, or null when no rule applies. */
    public static String rewrite(String url) {
        for (Map.Entry<String, String> r : rules.entrySet()) {
            if (url.startsWith(r.getKey())) return r.getValue() + url.substring(r.getKey().length());
        }
        return null;
    }
}
