package androidx.base;

/** Rows of danmaku API addresses; a tap goes to b. */
public final class uq extends BaseListAdapter<String> {
    public BaseListAdapter.OnItemClickListener<String> b;

    @Override
    public CharSequence textOf(String item) {
        return item;
    }

    @Override
    public BaseListAdapter.OnItemClickListener<String> clickListener() {
        return b;
    }
}
