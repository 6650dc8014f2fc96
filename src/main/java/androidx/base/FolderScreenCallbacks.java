/*
 * Gathers the folder screen's actions in one class whose tag picks the role: a tree picked, a
 * folder opened, a folder hidden or removed on long press, and the title-bar menu that adds a tree
 * or unhides folders. Each change is stored first, as a persisted permission or in
 * LocalVideoPrefs' hidden-key set, and then startScan rebuilds the whole list from storage.
 */
package androidx.base;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.github.tvbox.osc.bean.VideoFolder;
import com.github.tvbox.osc.ui.activity.MovieFoldersActivity;
import com.github.tvbox.osc.ui.activity.VideoListActivity;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The folder screen's callbacks; the tag says which one. */
public class FolderScreenCallbacks implements ActivityResultCallback<Uri>, VideoFolderAdapter.OnFolderClick, VideoFolderAdapter.OnFolderLongClick, OnSelectListener {
    public final MovieFoldersActivity activity;
    public final int tag;

    public FolderScreenCallbacks(MovieFoldersActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    /** Tag 0: a folder tree was picked; keeping its read permission adds it to the scan. */
    @Override
    public void onActivityResult(Uri uri) {
        // A null uri means the picker closed without a choice.
        if (uri == null) return;
        try {
            // The scan lists persisted permissions, so keeping this grant is what adds the tree;
            // if it is refused, a toast shows and no rescan runs.
            activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            ToastUtils.showShort("无法访问该文件夹");
            return;
        }
        activity.startScan();
    }

    /** Tag 1: open the folder's videos. */
    @Override
    public void onFolderClick(VideoFolder folder) {
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("bucketDisplayName", folder.getName());
        intent.putExtra("safTreeUri", folder.getSafTreeUri());
        activity.startActivity(intent);
    }

    /** Tag 2: hide a MediaStore folder, or drop a picked tree. */
    @Override
    public void onFolderLongClick(VideoFolder folder) {
        new AlertDialog.Builder(activity)
                .setMessage(folder.isSafFolder() ? "移除文件夹「" + folder.getName() + "」？" : "隐藏文件夹「" + folder.getName() + "」？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> {
                    if (folder.isSafFolder()) {
                        // Releasing the grant drops the tree from the next scan; no hidden key is
                        // stored for it.
                        activity.getContentResolver().releasePersistableUriPermission(
                                Uri.parse(folder.getSafTreeUri()), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // The set is read, changed and written back whole.
                        Set<String> hidden = LocalVideoPrefs.getHidden();
                        hidden.add(folder.getFolderKey());
                        LocalVideoPrefs.saveHidden(hidden);
                    }
                    activity.startScan();
                })
                .show();
    }

    /** Tag 3: the title bar menu, "添加文件夹" or "管理已隐藏(n)". */
    @Override
    public void onSelect(int position, String text) {
        if (position == 0) {
            try {
                // Any exception from launching the picker ends in a toast rather than a crash.
                activity.folderPickerLauncher.launch(null);
            } catch (Exception e) {
                ToastUtils.showShort("无法打开文件夹选择器");
            }
            return;
        }
        // Names of the hidden folders, found by their keys among the MediaStore folders.
        Set<String> hidden = LocalVideoPrefs.getHidden();
        List<String> keys = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String name : LoadVideosBlock.queryBuckets(activity, null).keySet()) {
            // A folder with no videos is built only to get this bucket name's key.
            String key = new VideoFolder(name, null).getFolderKey();
            if (hidden.contains(key)) {
                keys.add(key);
                names.add(name);
            }
        }
        // Hidden keys that match no current bucket still get a placeholder row, so they can be
        // unhidden.
        for (String key : hidden) {
            if (!keys.contains(key)) {
                keys.add(key);
                names.add("(已不存在的文件夹)");
            }
        }
        // keys, names and checked share indexes, so row i unhides keys.get(i).
        boolean[] checked = new boolean[keys.size()];
        new AlertDialog.Builder(activity)
                .setTitle("勾选要取消隐藏的文件夹")
                .setMultiChoiceItems(names.toArray(new String[0]), checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton("取消", null)
                .setPositiveButton("取消隐藏", (d, w) -> {
                    for (int i = 0; i < checked.length; i++) {
                        // Unchecked rows stay hidden; with nothing checked, the same set is saved
                        // and the scan just reruns.
                        if (checked[i]) hidden.remove(keys.get(i));
                    }
                    LocalVideoPrefs.saveHidden(hidden);
                    activity.startScan();
                })
                .show();
    }
}
