/*
 * Covers the local video screens: a folder list built from MediaStore and from picked document
 * trees, each folder's video list, and the local player. FakeMedia is registered under the "media"
 * authority and answers queries from the static rows. It returns nothing until READ_MEDIA_VIDEO is
 * granted and deletes rows by id. FakeDocs serves a one-video document tree. setUp creates a.mp4
 * and c.mp4 under the app's Movies directory but leaves b.mp4 listed yet missing on disk. Tests
 * move from folders to the video list to the player by following each started intent.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.base.LocalVideoUtils;
import androidx.base.Prefs;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.bean.VideoInfo;
import com.github.tvbox.osc.ui.activity.LocalPlayActivity;
import com.github.tvbox.osc.ui.activity.MovieFoldersActivity;
import com.github.tvbox.osc.ui.activity.VideoListActivity;
import com.github.tvbox.osc.ui.widget.drawer.PlayerDrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalVideoTest {
    /** MediaStore rows: id, path, name, folder. */
    public static final List<Object[]> rows = new ArrayList<>();

    /** Stand-in for the MediaStore provider: answers video queries from rows. */
    public static class FakeMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            // The cursor's columns come from the caller's projection. MatrixCursor.addRow throws
            // when the number of values differs from the number of columns, so callers must ask
            // for exactly five, in the order id, path, name, folder, duration.
            MatrixCursor c = new MatrixCursor(projection);
            // As on a device, nothing without the media permission.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(android.Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) return c;
            for (Object[] r : rows) {
                // With selection args, only rows whose folder equals args[0] are returned, which
                // is how one folder's videos are listed; without args every row is returned.
                if (args != null && !args[0].equals(r[3])) continue;
                c.addRow(new Object[]{r[0], r[1], r[2], r[3], 60000L});
            }
            return c;
        }
        @Override public int delete(Uri uri, String sel, String[] args) {
            // The row id is the last path segment, as in .../media/2. A non-numeric segment throws
            // NumberFormatException, and the result is 1 if a row was removed, otherwise 0.
            long id = Long.parseLong(uri.getLastPathSegment());
            return rows.removeIf(r -> (long) r[0] == id) ? 1 : 0;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /** Stand-in for a document tree with one video. */
    public static class FakeDocs extends FakeMedia {
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // Exactly three values, so the caller's projection must name three columns: document
            // id, display name and MIME type.
            c.addRow(new Object[]{"root/x.mp4", "x.mp4", "video/mp4"});
            return c;
        }
    }

    /**
     * Paths of the three videos in the Movies folder, in row order.
     */
    String a, b, c;

    @Before
    public void setUp() throws Exception {
        // The directory is named to match the folder value in rows.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies");
        dir.mkdirs();
        a = new File(dir, "a.mp4").getPath();
        b = new File(dir, "b.mp4").getPath(); // never created: the missing file
        c = new File(dir, "c.mp4").getPath();
        new File(a).createNewFile();
        new File(c).createNewFile();
        rows.clear();
        // Resets the VM policy before each test, because externalPlayersAndReturn installs one
        // that crashes on file URI exposure.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        rows.add(new Object[]{1L, a, "a.mp4", "Movies"});
        rows.add(new Object[]{2L, b, "b.mp4", "Movies"});
        rows.add(new Object[]{3L, c, "c.mp4", "Movies"});
        // "media" is the MediaStore authority, so the app's video queries reach FakeMedia.
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        Robolectric.setupContentProvider(FakeDocs.class, "com.test.docs");
        for (String p : new String[]{a, c}) {
            // Only the two files on disk get 600,000 ms of media; b.mp4 has none.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LocalVideoUtils.playUrl(p)), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the intent the previous screen started, checks its target class and builds that
     * activity from it.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void clickRow(RecyclerView list, int i, boolean longPress) {
        // The list is measured and laid out at 720x1280 so that it creates child views.
        // getChildAt(i) counts laid-out children, which match adapter positions only while the
        // list is not scrolled.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        if (longPress) list.getChildAt(i).performLongClick(); else list.getChildAt(i).performClick();
    }

    /** Clicks the shown view with exactly this text (popups sit in the decor view). */
    static void clickText(Activity act, String text) {
        android.view.View v = find(act.getWindow().getDecorView(), text);
        assertTrue(text, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null.
     */
    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the most recently shown dialog.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    MovieFoldersActivity folders() throws Exception {
        MovieFoldersActivity mf = Robolectric.buildActivity(MovieFoldersActivity.class).setup().get();
        // A new user: the screen asks for the media permission and scans again once it is granted.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(mf).getLastRequestedPermission();
        // The first scan runs before the permission exists, so FakeMedia returns an empty cursor;
        // the test waits for that scan to finish before granting.
        waitFor(mf.scanJob::isCompleted);
        shadowOf(mf.getApplication()).grantPermissions(ask.requestedPermissions);
        // The activity's result callback is called directly; after it, a second scan finds the
        // single Movies folder.
        mf.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> mf.folderAdapter.getItems().size() == 1);
        return mf;
    }

    VideoListActivity videoList() throws Exception {
        MovieFoldersActivity mf = folders();
        clickRow(mf.getBinding().foldersList, 0, false);
        VideoListActivity vl = follow(mf, VideoListActivity.class);
        // Three rows, including b.mp4, because the media rows still list it.
        waitFor(() -> vl.adapter.getItems().size() == 3);
        return vl;
    }

    LocalPlayActivity play(int row) throws Exception {
        VideoListActivity vl = videoList();
        clickRow(vl.getBinding().videoList, row, false);
        LocalPlayActivity lpa = follow(vl, LocalPlayActivity.class);
        waitFor(() -> lpa.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        return lpa;
    }

    @Test
    public void foldersFromMediaStoreAndTreeHideAndManage() throws Exception {
        MovieFoldersActivity mf = folders();
        assertEquals("Movies", mf.folderAdapter.getItems().get(0).getName());
        // Add a folder tree through the picker; its permission is kept.
        mf.getBinding().foldersTitleBar.getRightView().performClick();
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.test.docs", "root");
        shadowOf(mf).receiveResult(shadowOf(mf).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(tree));
        waitFor(() -> mf.folderAdapter.getItems().size() == 2);
        assertEquals("x.mp4", mf.folderAdapter.getItems().get(1).getVideoList().get(0).getDisplayName());
        // Hide Movies, then bring it back through "管理已隐藏(1)".
        clickRow(mf.getBinding().foldersList, 0, true);
        confirm();
        waitFor(() -> mf.folderAdapter.getItems().size() == 1);
        mf.getBinding().foldersTitleBar.getRightView().performClick();
        // The menu label shows the hidden-folder count, 1 here.
        clickText(mf, "管理已隐藏(1)");
        AlertDialog manage = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Movies", manage.getListView().getAdapter().getItem(0));
        manage.getListView().performItemClick(null, 0, 0);
        confirm();
        waitFor(() -> mf.folderAdapter.getItems().size() == 2);
    }

    @Test
    public void folderVideosSelectDeleteAndRefresh() throws Exception {
        VideoListActivity vl = videoList();
        // A long press enters select mode with one row selected; select-all makes it three and
        // clear makes it zero.
        clickRow(vl.getBinding().videoList, 0, true);
        assertEquals(1, vl.selectCount);
        vl.getBinding().selectAllButton.performClick();
        assertEquals(3, vl.selectCount);
        vl.getBinding().clearButton.performClick();
        assertEquals(0, vl.selectCount);
        // In select mode a tap selects row 1, so delete removes one row through FakeMedia and
        // leaves two.
        clickRow(vl.getBinding().videoList, 1, false);
        vl.getBinding().deleteButton.performClick();
        confirm();
        waitFor(() -> vl.adapter.getItems().size() == 2 && !vl.adapter.selectMode);
        assertEquals(2, rows.size());
        // The player reports back (type 0): the list reloads a second later.
        rows.add(new Object[]{4L, a, "d.mp4", "Movies"});
        // Posting AppEvent type 0 schedules a reload one second later, and the reload picks up the
        // new fourth row.
        org.greenrobot.eventbus.EventBus.getDefault().post(new androidx.base.AppEvent(0, ""));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> vl.adapter.getItems().size() == 3);
    }

    @Test
    public void playResumeSkipMissingNextAndBack() throws Exception {
        // A saved progress of 5,000 ms for a.mp4 is stored under the same key the player reads.
        Prefs.of("video_progress_sp").prefs.edit().putLong(LocalVideoUtils.progressKey(new VideoInfo(1, a, "a.mp4", 0)), 5000).apply();
        LocalPlayActivity lpa = play(0);
        assertEquals(0, lpa.currentIndex);
        assertTrue(lpa.videoView.getCurrentPosition() >= 5000);
        // Next skips the missing b.mp4; the shown controls hide with it, bar included.
        lpa.controller.show();
        lpa.controller.findViewById(R.id.local_next).performClick();
        waitFor(() -> lpa.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        // Next from index 0 skips index 1, whose file is missing, and plays index 2.
        assertEquals(2, lpa.currentIndex);
        assertTrue(!lpa.controller.isShowing() && lpa.controller.actionBar.getVisibility() == android.view.View.GONE);
        // Moving on saves a.mp4's position, which stays at least the 5,000 ms it resumed from.
        assertTrue(Prefs.of("video_progress_sp").prefs.getLong(LocalVideoUtils.progressKey(lpa.videoList.get(0)), 0) >= 5000);
        // Turning the device to landscape closes the open panel, then rotates.
        lpa.controller.findViewById(R.id.local_playlist).performClick();
        // An orientation of 90 degrees first closes the playlist panel and then requests sensor
        // landscape.
        lpa.orientationListener.onOrientationChanged(90);
        assertTrue(!lpa.drawerHost.isDrawerShowing());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, lpa.getRequestedOrientation());
        // Back: the open playlist panel first, then the controller, then the screen.
        lpa.controller.findViewById(R.id.local_playlist).performClick();
        assertTrue(lpa.drawerHost.isDrawerShowing());
        // Back closes the open drawer first; the one-second advance lets it finish hiding.
        lpa.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(!lpa.drawerHost.isDrawerShowing());
        lpa.controller.show();
        // With the controller showing, back hides it; only the next back finishes the screen.
        lpa.onBackPressed();
        assertTrue(!lpa.controller.isShowing() && !lpa.isFinishing());
        lpa.onBackPressed();
        assertTrue(lpa.isFinishing());
    }

    /** A sideways swipe on a slider lower in scrolled panel content stays the content's, not the drawer's. */
    @Test
    public void drawerLeavesSwipeToSliderInScrolledContent() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        android.widget.ScrollView scroll = new android.widget.ScrollView(ctx);
        android.widget.LinearLayout column = new android.widget.LinearLayout(ctx);
        column.setOrientation(android.widget.LinearLayout.VERTICAL);
        column.addView(new android.view.View(ctx), new android.widget.LinearLayout.LayoutParams(200, 1000));
        column.addView(new android.widget.SeekBar(ctx), new android.widget.LinearLayout.LayoutParams(200, 100));
        scroll.addView(column);
        scroll.measure(android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(500, android.view.View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 200, 500);
        // The content is 1,100 px tall in a 500 px viewport, so 600 is the maximum scroll. The
        // slider then covers screen y 400 to 500.
        scroll.scrollTo(0, 600);
        // y 450 on screen is y 1050 in the scrolled column: the slider.
        assertTrue(PlayerDrawerHost.canScrollAt(scroll, 1, 100, 450));
    }

    @Test
    public void missingFilesToTheEndCloseThePlayer() throws Exception {
        // With c.mp4 gone, every video from b.mp4 to the end of the list is missing.
        new File(c).delete();
        VideoListActivity vl = videoList();
        clickRow(vl.getBinding().videoList, 1, false);
        LocalPlayActivity lpa = follow(vl, LocalPlayActivity.class);
        // Starting on row 1 finds no playable file after it, so the player finishes and shows a
        // toast.
        waitFor(lpa::isFinishing);
        assertEquals("视频文件不存在或已被删除", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staleIdOrPathFindsNothing() {
        ArrayList<VideoInfo> list = new ArrayList<>();
        list.add(new VideoInfo(1, a, "a.mp4", 0));
        list.add(new VideoInfo(3, c, "c.mp4", 0));
        // Id 9 is not in the list, so the match is made by path: c's path gives index 1.
        assertEquals(1, LocalPlayActivity.indexOfVideo(list, 9, c, 0));
        // An unknown id together with b's path, which is not in the list, gives -1.
        assertEquals(-1, LocalPlayActivity.indexOfVideo(list, 9, b, 1));
        // Id 0 with a null path gives 1.
        assertEquals(1, LocalPlayActivity.indexOfVideo(list, 0, null, 1));
    }

    @Test
    public void backInSelectModeClearsThenLeaves() throws Exception {
        VideoListActivity vl = videoList();
        clickRow(vl.getBinding().videoList, 0, true);
        // The first back clears the selection but stays in select mode; the second leaves select
        // mode without finishing.
        vl.onBackPressed();
        assertEquals(0, vl.selectCount);
        assertTrue(vl.adapter.selectMode);
        vl.onBackPressed();
        assertTrue(!vl.adapter.selectMode && !vl.isFinishing());
    }

    @Test
    public void externalPlayersAndReturn() throws Exception {
        LocalPlayActivity lpa = play(0);
        // As on a phone (targetSdk 24+): a file:// URI handed to another app throws.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        lpa.controller.findViewById(R.id.local_external).performClick();
        clickText(lpa, "MX Player");
        Intent sent = shadowOf(lpa).getNextStartedActivityForResult().intent;
        assertEquals("com.mxtech.videoplayer.ad", sent.getPackage());
        // The player receives a content URI for MediaStore id 1, not the file path, which avoids
        // the file URI crash.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), sent.getData());
        // MX Player comes back at 42 s: the built-in player resumes there.
        shadowOf(lpa).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("position", 42000));
        waitFor(() -> lpa.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        assertTrue(lpa.videoView.getCurrentPosition() >= 42000);
        // Type 13 is started directly; on return the same player is offered again.
        lpa.controller.findViewById(R.id.local_external).performClick();
        clickText(lpa, "Reex");
        // This player is started without expecting a result. The external panel then stays
        // visible, and its again button restarts the same package.
        assertEquals("com.reex.player", shadowOf(lpa).getNextStartedActivity().getPackage());
        assertEquals(android.view.View.VISIBLE, lpa.controller.externalPanel.getVisibility());
        lpa.controller.findViewById(R.id.local_external_again).performClick();
        assertEquals("com.reex.player", shadowOf(lpa).getNextStartedActivity().getPackage());
        lpa.controller.findViewById(R.id.local_external).performClick();
        clickText(lpa, "外部播放器说明");
        // The help entry opens a view that contains this text.
        assertTrue(find(lpa.getWindow().getDecorView(), "手机 / 电视") != null);
    }

    @Test
    public void batteryReachesPlayerViews() throws Exception {
        LocalPlayActivity lpa = play(0);
        // Level 45 out of scale 50 gives 45 * 100 / 50 = 90 percent, and the charging status sets
        // the charging flag.
        lpa.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, lpa.controller.batteryView.batteryLevel);
        assertTrue(lpa.controller.batteryView.charging);
        ImageView icon = lpa.controller.titleView.findViewById(xyz.doikki.videocontroller.R.id.iv_battery);
        // The title bar's battery icon takes the same 90 as its drawable level.
        assertEquals(90, icon.getDrawable().getLevel());
    }
}
