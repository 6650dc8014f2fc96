/*
 * Binds a list of VodInfo items to poster grid cells. Each holder inflates item_vod_grid once, and
 * each bind fills its poster, name and note. A tap on a cell passes that cell's item to the
 * listener given at construction. The adapter owns the list: set replaces it, add appends to it,
 * and both redraw the whole grid.
 */
package com.github.tvbox.osc.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.glide.PosterGlide;

import java.util.ArrayList;
import java.util.List;

/** Poster cells (item_vod_grid) of the home and collect grids; a click hands the item to the listener. */
public class VodGridAdapter extends RecyclerView.Adapter<VodGridAdapter.Holder> {
    public interface OnItemClick {
        void onItemClick(VodInfo item);
    }

    /**
     * getItemCount and onBindViewHolder read this list directly, so a change made to it from
     * outside shows only after a notify call.
     */
    public final List<VodInfo> items = new ArrayList<>();
    public final OnItemClick listener;

    public VodGridAdapter(OnItemClick listener) {
        this.listener = listener;
    }

    public void set(List<VodInfo> list) {
        items.clear();
        // Reuses add after clearing, so a replace also ends in a single notifyDataSetChanged.
        add(list);
    }

    public void add(List<VodInfo> list) {
        items.addAll(list);
        // Rebinds every visible cell, not only the appended ones.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VodInfo item = items.get(position);
        holder.name.setText(item.name);
        holder.note.setText(item.note);
        // Holders are recycled, so the visibility is set on every bind. GONE also takes an empty
        // note out of the layout.
        holder.note.setVisibility(item.note == null || item.note.isEmpty() ? View.GONE : View.VISIBLE);
        PosterGlide.into(holder.poster, item.pic);
        // The listener is set again on each bind and captures this position's item, so a recycled
        // cell reports the item it now shows.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView poster;
        public final TextView name;
        public final TextView note;

        public Holder(View view) {
            super(view);
            poster = view.findViewById(R.id.poster);
            name = view.findViewById(R.id.name);
            note = view.findViewById(R.id.note);
        }
    }
}
