/*
 * Lists local video folders: a coroutine scan on the IO dispatcher fills VideoFolderAdapter, and
 * it restarts on every resume and after the media-read permission is granted. The title bar's
 * right action opens the folder-tree picker at once when no folders are hidden; otherwise it shows
 * an attached two-entry menu whose second entry carries the hidden count. FolderScreenCallbacks
 * instances with codes 0 to 3 receive the picker result, item clicks, long clicks and menu
 * choices. scanJob holds the single scan in flight, cancelled before each new one and on destroy.
 */
package com.github.tvbox.osc.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.base.FolderScanBlock;
import androidx.base.FolderScreenCallbacks;
import androidx.base.LocalVideoPrefs;
import androidx.base.MovieFoldersBinding;
import androidx.base.ToastUtils;
import androidx.base.VideoFolderAdapter;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.github.tvbox.osc.base.BaseVbActivity;
import com.github.tvbox.osc.glide.GlideScrollPauser;
import com.hjq.bar.TitleBar;
import com.lxj.xpopup.XPopup;

import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class MovieFoldersActivity extends BaseVbActivity<MovieFoldersBinding> {

    /**
     * Items are diffed with VideoFolderAdapter.DIFF.
     */
    public final VideoFolderAdapter folderAdapter = new VideoFolderAdapter(VideoFolderAdapter.DIFF);

    public boolean scanRequested;

    /**
     * The scan in flight, or null once the activity is destroyed.
     */
    public Job scanJob;

    public final ActivityResultLauncher<Uri> folderPickerLauncher;

    public final ActivityResultLauncher<String> permissionLauncher;

    @Override
    public final boolean hasTitleBar() {
        return true;
    }

    /**
     * Both launchers are registered in the constructor because registerForActivityResult must run
     * before the activity reaches STARTED.
     */
    public MovieFoldersActivity() {
        this.folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new FolderScreenCallbacks(this, 0));
        // Without the media permission the media store answers nothing, so scan again once granted.
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) startScan();
        });
    }


    public final void startScan() {
        // Cancel a running scan before starting a new one
        Job job = this.scanJob;
        if (job != null) {
            job.cancel(null);
        }
        // Launched in the lifecycle scope, so the job is also cancelled when the lifecycle is
        // destroyed.
        this.scanJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new FolderScanBlock(this, null));
    }

    @Override
    public final void onRightClick(TitleBar titleBar) {
        View view = titleBar.getRightView();
        if (view == null) {
            view = getBinding().foldersMenuAnchor;
        }
        Set hidden = LocalVideoPrefs.getHidden();
        if (hidden.isEmpty()) {
            // Nothing hidden yet: go straight to the folder picker
            try {
                // launch can throw when no app handles the tree-picking intent; a toast is shown
                // instead.
                folderPickerLauncher.launch(null);
            }
            catch (Exception e) {
                ToastUtils.showShort("无法打开文件夹选择器");
            }
        }
        else {
            XPopup.Builder builder = new XPopup.Builder(this);
            builder.popupInfo.atView = view;
            // The second entry shows the number of hidden folders.
            String manage = "管理已隐藏(" + hidden.size() + ")";
            builder.asAttachList(new String[]{"添加文件夹", manage}, new FolderScreenCallbacks(this, 3)).show();
        }
    }

    @Override
    public final void init() {
        VideoFolderAdapter adapter = folderAdapter;
        getBinding().foldersList.setAdapter(adapter);
        GlideScrollPauser.attach(getBinding().foldersList);
        adapter.clickListener = new FolderScreenCallbacks(this, 1);
        adapter.longClickListener = new FolderScreenCallbacks(this, 2);
        // On Android 13 and later READ_MEDIA_VIDEO is the permission that grants video access;
        // earlier versions use READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Requested only when missing; a grant starts a scan through the launcher's callback.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(permission);
        }
    }

    @Override
    public final void onDestroy() {
        Job job = this.scanJob;
        if (job != null) {
            // Cancelled and cleared before super.onDestroy.
            job.cancel(null);
        }
        this.scanJob = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Scans on every resume, so the list reflects folders added or hidden while the screen was
        // in the background.
        startScan();
    }
}
