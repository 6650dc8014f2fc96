package androidx.base;

/** Gets what was confirmed in a SubscriptionDialog: the title, the URL and the note. */
public interface SubscriptionCallback {
    /**
     * From SubscriptionClickListener all three arrive trimmed, and the title is never empty.
     */
    void onConfirm(String title, String url, String note);
}
