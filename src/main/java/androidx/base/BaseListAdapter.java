package androidx.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;

import java.util.ArrayList;
import java.util.List;

/** A list of text rows (layout item_tv_remote_line); a tap goes to onItemClick. */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.Holder> {
    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    /**
     * The row view itself is the TextView, so the layout's root has to be one.
     */
    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    public OnItemClickListener<T> onItemClickListener;
    /**
     * Changed by submitList, which tells the list to redraw every row.
     */
    public final List<T> items = new ArrayList<>();

    /** The text a row shows for the item. */
    public abstract CharSequence textOf(T item);

    /** Replaces the rows at once; done (may be null) runs after. */
    public void submitList(List<T> list, Runnable done) {
        // Cleared before copying, so passing items itself would leave the list empty.
        items.clear();
        if (list != null) items.addAll(list);
        // Redraws every row; nothing is diffed.
        notifyDataSetChanged();
        if (done != null) done.run();
    }

    /** A tap on a row; subclasses whose click goes elsewhere override it. */
    public void onItemClick(T item, int position) {
        if (onItemClickListener != null) onItemClickListener.onItemClick(item, position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent gives the row its layout params; attachToRoot stays false because
        // RecyclerView adds the view itself.
        return new Holder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tv_remote_line, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = items.get(position);
        holder.text.setText(textOf(item));
        // The position is read at tap time rather than bind time, because rows can move without
        // being rebound.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // NO_POSITION while the row is being removed or just after the data was replaced; such
            // taps are dropped.
            if (pos != RecyclerView.NO_POSITION) onItemClick(items.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
