package androidx.base;

/** One level of the folder stack of FolderBrowseActivity and its paging state. */
public final class FolderLevel {
    /** The folder id. */
    public final String id;
    /** The folder title. */
    public final String title;
    /** The next page to request; starts at 1. */
    public int nextPage = 1;
    /** The last page; 0 while unknown. */
    public int lastPage;
    /** More pages may follow. */
    public boolean hasMore = true;

    /**
     * A new level starts at page 1, with the last page unknown and more pages expected.
     */
    public FolderLevel(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
