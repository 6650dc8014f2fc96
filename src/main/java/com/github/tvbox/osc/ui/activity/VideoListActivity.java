/*
 * Lists the videos of one media bucket, with a selection mode used for select-all, clear and
 * delete. Loading runs as a coroutine on the IO dispatcher. It starts on resume and, after a
 * delay, on type-0 app events. The loader receives the keyOf values of checked items. selectJob
 * and pendingJob are cancelled, and the delayed refresh is removed, when the screen is destroyed.
 */
package com.github.tvbox.osc.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.base.AppEvent;
import androidx.base.DelayedRunnable;
import androidx.base.LoadVideosBlock;
import androidx.base.VideoInfoAdapter;
import androidx.base.VideoListBinding;
import androidx.base.VideoListClickListener;
import androidx.base.VideoListListener;
import androidx.base.ViewStyler;
import androidx.lifecycle.LifecycleOwnerKt;

import com.github.tvbox.osc.base.BaseVbActivity;
import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.glide.GlideScrollPauser;
import com.hjq.bar.TitleBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class VideoListActivity extends BaseVbActivity<VideoListBinding> {
    /**
     * Created in the instance initializer with selection mode off.
     */
    public final VideoInfoAdapter adapter;
    public String bucketName = "";
    /**
     * Optional tree URI from the intent extras; it stays null when the extra is absent.
     */
    public String safTreeUri;
    /**
     * While true, refreshSelection returns at once without starting a load.
     */
    public boolean loading;
    /**
     * onBackPressed reads it to choose between clearing the selection and leaving select mode.
     */
    public int selectCount;
    public Job selectJob;
    public Job pendingJob;


    /**
     * Builds an identity for matching items across reloads: a positive id gives e.g. "id:42".
     * Otherwise the path is used, so id 0 with path "/a.mp4" gives "path:/a.mp4" and a null path
     * gives "path:", which all such items share.
     */
    public static String keyOf(VideoInfo v) {
        if (v.getId() > 0L) {
            return "id:" + v.getId();
        }
        String path = v.getPath();
        return "path:".concat(path == null ? "" : path);
    }

    @Override
    public final boolean showBackButton() {
        return true;
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DelayedRunnable refreshRunnable;
    public boolean paused;

    /**
     * Snapshots the keys of checked items in select mode, then cancels any running load so the new
     * one is the only job kept in selectJob. The new load is launched in the lifecycle scope on
     * the IO dispatcher with the mode and the keys.
     */
    public final void refreshSelection() {
        if (loading) return;
        final VideoInfoAdapter a = adapter;
        final boolean selectMode = a.selectMode;
        final Set selectedKeys;
        if (selectMode) {
            // 保留已勾选条目的键，重新加载后恢复勾选
            List<VideoInfo> checked = new ArrayList<>();
            for (VideoInfo v : a.getItems()) {
                if (v.isChecked()) checked.add(v);
            }
            List<String> keys = new ArrayList<>(checked.size());
            for (VideoInfo v : checked) keys.add(keyOf(v));

            selectedKeys =new HashSet<>(keys);
        } else {
            // Outside select mode no selection is carried over, so an empty set is passed.
            selectedKeys = java.util.Collections.emptySet();
        }

        Job job = this.selectJob;
        if (job != null) job.cancel(null);

        this.selectJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new LoadVideosBlock(this, selectMode, selectedKeys, null));
    }

    /**
     * Turning the mode on only redraws and shows the selection bar; turning it off also unchecks
     * every item and refreshes the count.
     */
    public final void setSelectMode(boolean enabled) {
        VideoInfoAdapter a = adapter;
        a.selectMode = enabled;
        a.notifyDataSetChanged();
        getBinding().selectionBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            // clear selection
            for (VideoInfo v : a.getItems()) v.setChecked(false);
            a.notifyDataSetChanged();
            a.notifySelectCount();
        }
    }

    public final void clearSelection() {
        VideoInfoAdapter a = adapter;
        for (VideoInfo v : a.getItems()) v.setChecked(false);
        a.notifyDataSetChanged();
        a.notifySelectCount();
    }

    {
        // The instance initializer runs before the constructor body, so the final adapter and
        // refreshRunnable exist before init is called.
        final VideoInfoAdapter a = new VideoInfoAdapter(VideoInfoAdapter.DEFAULT);
        a.selectMode = false; // selection mode starts off
        adapter = a;
        refreshRunnable = new DelayedRunnable(this, 1);
    }

    @Override
    public final void init() {
        // Missing extras give an empty bucket name for the title and a null safTreeUri.
        String name = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("bucketDisplayName");
        bucketName = name == null ? "" : name;
        safTreeUri = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("safTreeUri");
        getBinding().titleBar.titleView.setText(bucketName);
        if (getBinding().titleBar.getRightView() != null)
            getBinding().titleBar.getRightView().setVisibility(View.GONE);
        ViewStyler.applyStyle(getBinding().titleBar.rightView, null, getBinding().titleBar.rightIconGravity);
        getBinding().videoList.setAdapter(adapter);
        GlideScrollPauser.attach(getBinding().videoList);

        adapter.onItemClickListener = new VideoListListener(this);
        adapter.onItemLongClickListener = new VideoListListener(this);

        getBinding().selectAllButton.setOnClickListener(new VideoListClickListener(this, 0));
        getBinding().clearButton.setOnClickListener(new VideoListClickListener(this, 1));

        adapter.setOnSelectCountListener(new VideoListListener(this));

        getBinding().deleteButton.setOnClickListener(new VideoListClickListener(this, 2));
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the screen was away, and the
        // current selection keys are passed along.
        refreshSelection();
    }

    @Override
    public final void onDestroy() {
        // The posted refresh is removed and both jobs are cancelled before super, so none of them
        // runs against a destroyed screen.
        mainHandler.removeCallbacks(refreshRunnable);
        Job select = selectJob;
        if (select != null) select.cancel(null);
        Job pending = pendingJob;
        if (pending != null) pending.cancel(null);
        selectJob = null;
        pendingJob = null;
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // In select mode, back clears the selection first, then leaves select mode
        if (adapter.selectMode) {
            if (selectCount > 0) {
                clearSelection();
            } else {
                setSelectMode(false);
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onRightClick(TitleBar titleBar) {
        // no-op
    }


    @Override
    public final void refresh(AppEvent event) {
        // Only type-0 events reload. Each one removes the pending post and reposts it with a 1000
        // ms delay, so events at 0 ms and 600 ms lead to one run of refreshRunnable at 1600 ms.
        if (event.type != 0) return;
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.postDelayed(refreshRunnable, 1000L);
    }
}
