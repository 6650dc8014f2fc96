package androidx.base;

/** Rows of danmaku API addresses; a tap goes to b. */
public final class uq extends BaseListAdapter<String> {
    public k2 b;

    @Override
    public CharSequence textOf(String item) {
        return item;
    }

    @Override
    public void onItemClick(String item, int position) {
        if (b != null) b.onItemClick(position, item);
    }
}
