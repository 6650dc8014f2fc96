package androidx.base;

/** Tells a failure to reach the TV apart from a failure the TV answered. */
public final class TvErrors {
    /**
     * sendForm prefixes every network failure with this text. isConnectFailure matches on the same
     * prefix.
     */
    public static final String CONNECT_FAILED = "无法连接电视：";

    /** True when the result text says the TV could not be reached, so the stored host is stale. */
    public static boolean isConnectFailure(String errorText) {
        return errorText != null && errorText.startsWith(CONNECT_FAILED);
    }
}
