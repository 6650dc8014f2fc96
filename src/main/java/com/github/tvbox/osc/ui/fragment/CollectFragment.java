/*
 * Shows the VodHistory entries in a three-column grid built in code, with a centred empty-state
 * text over it. onCreateView builds the views and applies the host's bottom nav clearance as
 * padding. onResume reloads the whole history each time the page returns, so items opened
 * elsewhere appear. A tapped folder opens FolderBrowseActivity; any other item is first recorded
 * in history and then opens DetailActivity.
 */
package com.github.tvbox.osc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.base.NavClearanceAware;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.cache.VodHistory;
import com.github.tvbox.osc.ui.activity.DetailActivity;
import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.github.tvbox.osc.ui.adapter.VodGridAdapter;

/** The collect page (MainActivity page 1): what the user opened (VodHistory), newest first. */
public class CollectFragment extends Fragment implements NavClearanceAware {
    public RecyclerView list;
    public TextView empty;
    public VodGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        // With clipping off, cells scroll through the bottom padding set by onNavClearance instead
        // of being cut off at its edge.
        list.setClipToPadding(false);
        adapter = new VodGridAdapter(this::open);
        list.setAdapter(adapter);
        root.addView(list);
        empty = new TextView(inflater.getContext());
        empty.setText(R.string.collect_empty);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The starting clearance is read only under MainActivity; any other host leaves no bottom
        // padding until onNavClearance is called.
        if (getActivity() instanceof MainActivity) {
            onNavClearance(((MainActivity) getActivity()).getFloatingNavClearance());
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.set(VodHistory.all());
        // Checked after set, so the empty text follows the list just loaded.
        empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void open(VodInfo item) {
        // Folders are not added to history; only detail items are.
        if (item.folder) {
            startActivity(new Intent(requireContext(), FolderBrowseActivity.class)
                    .putExtra("sourceKey", item.sourceKey).putExtra("id", item.id).putExtra("title", item.name));
        } else {
            VodHistory.add(item);
            DetailActivity.start(requireContext(), item);
        }
    }

    @Override
    public void onNavClearance(int clearancePx) {
        // Before onCreateView there is no list and the value is dropped; onCreateView reads the
        // clearance itself when hosted by MainActivity.
        if (list != null) {
            list.setPadding(0, 0, 0, clearancePx);
        }
    }
}
