package androidx.base;

public final class PosterUrls {
    private PosterUrls() {
    }

    /**
     * Normalizes a trimmed remote poster URL: JSON-escaped slashes are unescaped and a
     * scheme-relative "//host/..." URL gets http.
     */
    public static String normalize(String url) {
        String s = url.replace("\\/", "/");
        if (s.startsWith("//")) {
            s = "http:" + s;
        }
        return s;
    }
}
