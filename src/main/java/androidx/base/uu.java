package androidx.base;

public final class uu {
    private uu() {
    }

    /**
     * Normalizes a trimmed remote poster URL: JSON-escaped slashes are unescaped and a
     * scheme-relative "//host/..." URL gets http.
     */
    public static String c(String url) {
        String s = url.replace("\\/", "/");
        if (s.startsWith("//")) {
            s = "http:" + s;
        }
        return s;
    }
}
