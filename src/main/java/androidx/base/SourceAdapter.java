/*
 * Binds source names to item_source rows, prefixing the selected name with a check mark and making
 * it bold. Taps are reported through onItemClick with the row's current position.
 */
package androidx.base;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;

/** The names of a ChooseSourceDialog, the selected one highlighted. */
public final class SourceAdapter extends ListAdapter<String, SourceAdapter.Holder> {
    public static final DiffUtil.ItemCallback<String> DIFF_CALLBACK = new DiffUtil.ItemCallback<String>() {
        @Override
        public boolean areItemsTheSame(String a, String b) {
            // Names are compared by value, so equal strings count as the same row with unchanged
            // contents.
            return a.equals(b);
        }

        @Override
        public boolean areContentsTheSame(String a, String b) {
            return a.equals(b);
        }
    };

    /**
     * Setting this redraws nothing; rows change only when they are rebound. A null value marks no
     * row.
     */
    public String selected;
    public ItemClickHandler onItemClick;

    public SourceAdapter(DiffUtil.ItemCallback<String> diff) {
        super(diff);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_source, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String name = getItem(position);
        boolean current = name.equals(selected);
        holder.name.setText(current ? "✓ " + name : name);
        holder.name.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setSelected(current);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than bind time, because rows can move after
            // binding; NO_POSITION means the row is leaving, so the tap is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (onItemClick != null && pos != RecyclerView.NO_POSITION) {
                onItemClick.onItemClick(pos, getItem(pos));
            }
        });
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        Holder(View view) {
            super(view);
            // Expects the item_source layout to contain a TextView with the id name.
            name = view.findViewById(R.id.name);
        }
    }
}
