/*
 * Lists one folder's videos, with a check box per row. The box is visible only in select mode and
 * reflects each VideoInfo's own checked flag. Lists arrive through submitList and are diffed with
 * VideoFolderAdapter.ListDiff. Clicks and long presses go to optional listeners with the row's
 * current position. notifySelectCount recounts the checked items so a listener can update a
 * selection counter.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.util.PlayerUtils;

/** The videos of one folder, with check boxes in select mode. */
public class VideoInfoAdapter extends RecyclerView.Adapter<VideoInfoAdapter.Holder> {
    public static final DiffUtil.ItemCallback<VideoInfo> DEFAULT = new DiffUtil.ItemCallback<VideoInfo>() {
        @Override
        public boolean areItemsTheSame(@NonNull VideoInfo a, @NonNull VideoInfo b) {
            // Items are the same row when both the id and the path are equal. String.valueOf keeps
            // a null path on the first item from throwing.
            return a.getId() == b.getId() && String.valueOf(a.getPath()).equals(b.getPath());
        }

        @Override
        public boolean areContentsTheSame(@NonNull VideoInfo a, @NonNull VideoInfo b) {
            // The checked flag is part of the contents, so a toggled check counts as a change.
            return String.valueOf(a.getDisplayName()).equals(b.getDisplayName()) && a.isChecked() == b.isChecked();
        }
    };

    public interface OnItemClickListener {
        void onItemClick(VideoInfoAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(VideoInfoAdapter adapter, View view, int position);
    }

    public interface OnSelectCountListener {
        void onSelectCount(int count);
    }

    public final DiffUtil.ItemCallback<VideoInfo> diff;
    public List<VideoInfo> items = new ArrayList<>();
    public boolean selectMode;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    public OnSelectCountListener selectCountListener;

    public VideoInfoAdapter(DiffUtil.ItemCallback<VideoInfo> diff) {
        this.diff = diff;
    }

    public List<VideoInfo> getItems() {
        return items;
    }

    public void submitList(List<VideoInfo> list) {
        // The old reference is kept so the diff sees the previous list. When the caller passes the
        // same objects with flags changed in place, both lists hold those objects and the diff
        // finds no change.
        List<VideoInfo> old = items;
        items = new ArrayList<>(list);
        DiffUtil.calculateDiff(new VideoFolderAdapter.ListDiff<>(old, items, diff)).dispatchUpdatesTo(this);
        // Check marks live in the items themselves, so rows are redrawn as well.
        notifyDataSetChanged();
    }

    public void setOnSelectCountListener(OnSelectCountListener listener) {
        selectCountListener = listener;
    }

    /**
     * Counts in one full pass; for example, 2 checked out of 5 items reports 2. Nothing is
     * reported when no listener is set.
     */
    public void notifySelectCount() {
        int n = 0;
        for (VideoInfo v : items) if (v.isChecked()) n++;
        if (selectCountListener != null) selectCountListener.onSelectCount(n);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoInfo v = items.get(position);
        holder.name.setText(v.getDisplayName());
        // A zero or negative duration leaves the text blank. The long value is narrowed to int
        // before it is formatted.
        holder.duration.setText(v.getDuration() > 0 ? PlayerUtils.stringForTime((int) v.getDuration()) : "");
        // Visibility and checked state are set on every bind because holders are reused across
        // rows.
        holder.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(v.isChecked());
        holder.itemView.setOnClickListener(view -> {
            // The position is read at click time, so it stays correct after rows move. It can be
            // RecyclerView.NO_POSITION while a row is being removed.
            if (onItemClickListener != null) onItemClickListener.onItemClick(this, view, holder.getBindingAdapterPosition());
        });
        // With no listener the long press returns false and is not consumed.
        holder.itemView.setOnLongClickListener(view -> onItemLongClickListener != null
                && onItemLongClickListener.onItemLongClick(this, view, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final CheckBox check;
        public final TextView name, duration;

        public Holder(View view) {
            super(view);
            check = view.findViewById(R.id.video_check);
            name = view.findViewById(R.id.video_name);
            duration = view.findViewById(R.id.video_duration);
        }
    }
}
