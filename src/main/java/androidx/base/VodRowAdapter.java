/*
 * Backs a RecyclerView with a list of VodInfo items, one row each. addChunk appends a batch,
 * notifies only the inserted range, then posts an optional callback to the main looper. clear
 * empties the list. Each bound row shows the name (with a marker before folders) and the note. A
 * click reports the row's current position and item to clickListener.
 */
package androidx.base;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.VodInfo;

import java.util.ArrayList;
import java.util.List;

/** The list of a source's items (VodInfo): one row each, folders marked. */
public final class VodRowAdapter extends RecyclerView.Adapter<VodRowAdapter.Holder> {
    public final boolean listMode;
    public final float ratio;
    public ListItemClickListener clickListener;
    /**
     * The list is changed only by addChunk and clear, and each change sends a matching
     * notification.
     */
    private final List<VodInfo> items = new ArrayList<>();
    /**
     * The handler is bound to the main looper, so the after callbacks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public VodRowAdapter(boolean listMode, float ratio) {
        this.listMode = listMode;
        this.ratio = ratio;
    }

    /** Appends a chunk and runs after on a later main-loop turn, so each chunk gets its own frame. */
    public void addChunk(List chunk, Runnable after) {
        // start is the old size: with 20 items and a chunk of 10, the range notified is 20 to 29.
        int start = items.size();
        for (Object item : chunk) {
            // An element that is not a VodInfo throws ClassCastException. By then the earlier
            // elements have been added, and no notification has been sent.
            items.add((VodInfo) item);
        }
        notifyItemRangeInserted(start, chunk.size());
        if (after != null) {
            handler.post(after);
        }
    }

    public void clear() {
        items.clear();
        // The whole list is gone, so a full refresh is sent instead of a range.
        notifyDataSetChanged();
    }

    public VodInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VodInfo item = items.get(position);
        holder.name.setText(item.folder ? "\uD83D\uDCC1 " + item.name : item.name);
        // A null note sets an empty text, so a recycled row does not keep the previous item's
        // note.
        holder.note.setText(item.note == null ? "" : item.note);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind time, because later inserts
            // can shift rows. NO_POSITION, such as during removal, is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(pos, items.get(pos));
            }
        });
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView note;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            note = view.findViewById(R.id.note);
        }
    }
}
