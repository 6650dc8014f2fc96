/*
 * Lists cast devices in a RecyclerView through ListAdapter, which diffs each submitted list with
 * the callback passed in, usually DIFF_CALLBACK. Binding marks the row whose key equals the
 * selected device's key. A click reports the row's current position and device to onItemClick.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.CastDevice;

/** The renderers found, the one being cast to marked. */
public final class DeviceAdapter extends ListAdapter<CastDevice, DeviceAdapter.Holder> {
    public static final DiffUtil.ItemCallback<CastDevice> DIFF_CALLBACK = new DiffUtil.ItemCallback<CastDevice>() {
        @Override
        public boolean areItemsTheSame(CastDevice a, CastDevice b) {
            // Rows are the same device when their keys match, so a device reported again keeps its
            // row.
            return a.key.equals(b.key);
        }

        @Override
        public boolean areContentsTheSame(CastDevice a, CastDevice b) {
            // Only the name is compared, so a change in any other field does not rebind the row.
            return a.name.equals(b.name);
        }
    };

    /**
     * Matched by key rather than by identity, so a fresh CastDevice for the same renderer still
     * shows as selected. Changing it does not redraw rows already bound.
     */
    public CastDevice selected;
    public ItemClickHandler onItemClick;

    public DeviceAdapter(DiffUtil.ItemCallback<CastDevice> diff) {
        super(diff);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CastDevice device = getItem(position);
        holder.name.setText(device.getName());
        holder.name.setSelected(selected != null && selected.key.equals(device.key));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, because later list updates can move the row
            // without rebinding it. NO_POSITION means the row is leaving, and the click is
            // ignored.
            int pos = holder.getBindingAdapterPosition();
            if (onItemClick != null && pos != RecyclerView.NO_POSITION) {
                onItemClick.onItemClick(pos, getItem(pos));
            }
        });
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        public Holder(View view) {
            super(view);
            // The inflated layout's root must itself be a TextView, or this cast throws.
            name = (TextView) view;
        }
    }
}
