/*
 * Shows video folders in a RecyclerView and reports taps and long presses to listeners that may be
 * unset. submitList copies the new list and compares it with the previous one through ListDiff and
 * the injected item callback, on the calling thread. Only the rows that changed are then notified.
 * VideoInfoAdapter reuses ListDiff to compare its own lists.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.VideoFolder;

import java.util.ArrayList;
import java.util.List;

/** The list of video folders. */
public class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.Holder> {
    /**
     * Folders are the same row when their folder keys match. They are unchanged when both the name
     * and the video count are equal, so a folder whose videos changed but kept the same count is
     * not redrawn by the diff.
     */
    public static final DiffUtil.ItemCallback<VideoFolder> DIFF = new DiffUtil.ItemCallback<VideoFolder>() {
        @Override
        public boolean areItemsTheSame(@NonNull VideoFolder a, @NonNull VideoFolder b) {
            return a.getFolderKey().equals(b.getFolderKey());
        }

        @Override
        public boolean areContentsTheSame(@NonNull VideoFolder a, @NonNull VideoFolder b) {
            return a.getName().equals(b.getName()) && a.getVideoList().size() == b.getVideoList().size();
        }
    };

    public interface OnFolderClick {
        void onFolderClick(VideoFolder folder);
    }

    public interface OnFolderLongClick {
        void onFolderLongClick(VideoFolder folder);
    }

    public final DiffUtil.ItemCallback<VideoFolder> diff;
    public List<VideoFolder> items = new ArrayList<>();
    public OnFolderClick clickListener;
    public OnFolderLongClick longClickListener;

    /**
     * The item callback is supplied by the caller; DIFF is the ready-made one.
     */
    public VideoFolderAdapter(DiffUtil.ItemCallback<VideoFolder> diff) {
        this.diff = diff;
    }

    public List<VideoFolder> getItems() {
        return items;
    }

    public void submitList(List<VideoFolder> list) {
        // The old reference is kept before items is replaced, so the diff compares the previous
        // contents with a copy of the new list. Because of the copy, later edits to the caller's
        // list do not reach the adapter without another submitList.
        List<VideoFolder> old = items;
        items = new ArrayList<>(list);
        // calculateDiff runs synchronously on the calling thread. The dispatch must come after
        // items is swapped, so the notified positions match what getItemCount now returns.
        DiffUtil.calculateDiff(new ListDiff<>(old, items, diff)).dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoFolder folder = items.get(position);
        holder.name.setText(folder.getName());
        // For example, a folder holding 3 videos shows "3 个视频".
        holder.count.setText(folder.getVideoList().size() + " 个视频");
        // The listener field is read at click time, so a listener set after binding still receives
        // the click. The folder itself is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onFolderClick(folder);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) longClickListener.onFolderLongClick(folder);
            // Returning true consumes the long press even when no listener is set.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name, count;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.folder_name);
            count = view.findViewById(R.id.folder_count);
        }
    }

    /** DiffUtil over two lists with an item callback. */
    public static class ListDiff<T> extends DiffUtil.Callback {
        public final List<T> oldList, newList;
        public final DiffUtil.ItemCallback<T> callback;

        public ListDiff(List<T> oldList, List<T> newList, DiffUtil.ItemCallback<T> callback) {
            this.oldList = oldList;
            this.newList = newList;
            this.callback = callback;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldPos, int newPos) {
            // The two positions index the old list and the new list respectively.
            return callback.areItemsTheSame(oldList.get(oldPos), newList.get(newPos));
        }

        @Override
        public boolean areContentsTheSame(int oldPos, int newPos) {
            return callback.areContentsTheSame(oldList.get(oldPos), newList.get(newPos));
        }
    }
}
