package androidx.base;

/** Rows of danmaku API addresses; a tap goes to clickListener. */
public final class DanmakuApiAdapter extends BaseListAdapter<String> {
    public ListItemClickListener clickListener;

    @Override
    public CharSequence textOf(String item) {
        return item;
    }

    @Override
    public void onItemClick(String item, int position) {
        // Arguments go position first, unlike the base listener, which passes the item first.
        if (clickListener != null) clickListener.onItemClick(position, item);
    }
}
