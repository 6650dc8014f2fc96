package androidx.base;

/** Told which entry of a ChooseSourceDialog the user picked. */
public interface SourceListener {
    /**
     * position indexes the dialog's list, and name is the entry at that index.
     */
    void onSelect(int position, String name);
}
