package androidx.base;

/** One level of the folder stack of FolderBrowseActivity and its paging state. */
public final class j90 {
    /** The folder id. */
    public final String a;
    /** The folder title. */
    public final String b;
    /** The next page to request; starts at 1. */
    public int c = 1;
    /** The last page; 0 while unknown. */
    public int d;
    /** More pages may follow. */
    public boolean e = true;

    public j90(String id, String title) {
        this.a = id;
        this.b = title;
    }
}
