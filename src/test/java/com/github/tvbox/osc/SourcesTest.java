/*
 * Drives the subscription screen and the folder browser under Robolectric against a local HTTP
 * server that is started once for the whole class from the stubs/video-source files. Each test
 * first seeds the subscription store or the saved api_url in Hawk, then builds the activity and
 * acts on its views. It checks the outcome through the store, the Hawk keys and the toast text.
 * Work finished on other threads only reaches the views once the main looper is idled, so the
 * helpers poll a condition while idling it.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.base.ApiConfig;
import androidx.base.SubscriptionStore;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.callback.EmptyCallback;
import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;
import com.github.tvbox.osc.ui.activity.SubscriptionActivity;
import com.google.android.material.tabs.TabLayout;
import com.github.tvbox.stubs.VideoSourceServer;
import com.orhanobut.hawk.Hawk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SourcesTest {
    /**
     * Shared by every test; url(name) builds the address the server answers for name, and requests
     * records each path and query asked for.
     */
    static VideoSourceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = VideoSourceServer.start(new File("stubs/video-source"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is 8 s from the first call. The condition is checked before each sleep, so
        // a condition that is already true returns at once without idling the looper.
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            // Fails with the given label once the deadline has passed, instead of looping forever.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Running the queued main-thread messages is what lets results posted from other
            // threads reach the views between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends View> T find(Activity a, int id) {
        // Searches under the activity's window decor view, so it returns null until the view
        // exists; the generic result is cast unchecked at the call site.
        return a.getWindow().getDecorView().findViewById(id);
    }

    static String toast() {
        // Idling first lets a toast that was posted to the main thread be shown before the latest
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static void clickRow(Activity a, String text) throws InterruptedException {
        // Rows appear only after the data loads, so this waits until the list has at least one
        // attached row.
        waitFor("row " + text, () -> {
            RecyclerView rv = find(a, R.id.rv);
            return rv != null && rv.getChildCount() > 0;
        });
        RecyclerView rv = find(a, R.id.rv);
        // Only attached children are scanned, so a row scrolled out of view is not found; the
        // first row whose name contains the text (a substring match) is clicked.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Passes no view and reuses the position as the item id, reaching the list's item click
     * listener as a tap would.
     */
    static void tapRow(Activity a, int position) {
        ((ListView) find(a, R.id.list)).performItemClick(null, position, position);
    }

    static SubscriptionActivity subscriptions(Subscription... subs) {
        // The store is written before the activity is built, so the activity lists these entries
        // when it starts.
        SubscriptionStore.save(new ArrayList<>(Arrays.asList(subs)));
        return Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
    }

    /** Add a subscription through the dialog, then tap it to make it current. */
    @Test
    public void addAndCheckSubscription() throws Exception {
        // Starting with an empty store puts the new entry at index 0.
        SubscriptionActivity a = subscriptions();
        ((com.hjq.bar.TitleBar) find(a, R.id.title_bar)).rightView.performClick();
        ((EditText) find(a, R.id.title_input)).setText("演示");
        ((EditText) find(a, R.id.content_input)).setText(server.url("config.json"));
        find(a, R.id.confirm_button).performClick();
        assertEquals("演示", SubscriptionStore.all().get(0).getName());
        tapRow(a, 0);
        // Making a subscription current finishes asynchronously, so the test polls until api_url
        // holds the entered address.
        waitFor("made current", () -> server.url("config.json").equals(Hawk.get("api_url")));
        assertTrue(SubscriptionStore.all().get(0).isChecked());
        assertEquals("已切换订阅：演示", toast());
        ListView list = find(a, R.id.list);
        // Long-pressing row 0 opens the same form for editing; confirming renames the entry in
        // place, so it stays at index 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((EditText) find(a, R.id.title_input)).setText("演示二");
        find(a, R.id.confirm_button).performClick();
        assertEquals("演示二", SubscriptionStore.all().get(0).getName());
    }

    @Test
    public void checkLiveSubscription() {
        // Store index 0 is an on-demand entry and index 1 is a live entry with an EPG address.
        SubscriptionActivity a = subscriptions(new Subscription("点播", "http://vod/"),
                new Subscription("直播", "http://live/list.txt", Subscription.TYPE_LIVE).setEpg("http://epg/"));
        TabLayout tabs = find(a, R.id.tabs);
        // With the second tab selected, list position 0 is the live entry, which is store index 1.
        tabs.selectTab(tabs.getTabAt(1));
        tapRow(a, 0);
        // No wait is needed here because the tap writes the live and EPG addresses synchronously.
        assertEquals("http://live/list.txt", Hawk.get("live_url"));
        assertEquals("http://epg/", Hawk.get("live_epg_url"));
        // Only the live entry ends up checked.
        assertTrue(SubscriptionStore.all().get(1).isChecked() && !SubscriptionStore.all().get(0).isChecked());
    }

    @Test
    public void emptyTitleIsRefused() {
        SubscriptionActivity a = subscriptions();
        ((com.hjq.bar.TitleBar) find(a, R.id.title_bar)).rightView.performClick();
        ((EditText) find(a, R.id.content_input)).setText(server.url("config.json"));
        // A blank title is refused: a toast is shown, nothing is saved and the form stays open.
        find(a, R.id.confirm_button).performClick();
        assertEquals("请输入名称", toast());
        assertTrue(SubscriptionStore.all().isEmpty());
        assertTrue(find(a, R.id.title_input).isShown());
    }

    /** A repo asks for its line; the chosen line becomes api_url. */
    @Test
    public void chooseLineOfRepo() throws Exception {
        // The repo file lists lines rather than being a config itself, so tapping the entry opens
        // a line chooser.
        SubscriptionActivity a = subscriptions(new Subscription("仓库", server.url("repo.json")));
        tapRow(a, 0);
        // Waits for the chooser rows and picks one by its label; that line's address becomes
        // api_url and the label is stored on the subscription.
        clickRow(a, "备用线路");
        assertEquals(server.url("config2.json"), Hawk.get("api_url"));
        Subscription sub = SubscriptionStore.all().get(0);
        assertTrue(sub.isRepo() && sub.isChecked());
        assertEquals("备用线路", sub.getSelectionLabel());
    }

    @Test
    public void multiRepoClosedWithoutLineKeepsCurrent() throws Exception {
        // A known earlier value to compare against after the chooser is dismissed.
        Hawk.put("api_url", "http://old/");
        SubscriptionActivity a = subscriptions(new Subscription("多仓", server.url("houses.json")));
        tapRow(a, 0);
        // houses.json first lists repos; choosing one loads that repo's lines, which shows in the
        // chooser title changing.
        clickRow(a, "一号仓库");
        waitFor("lines", () -> {
            TextView title = find(a, R.id.title);
            return title != null && title.getText().toString().equals("选择线路");
        });
        // Backing out of the line chooser without a pick shows a toast and leaves api_url as it
        // was.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("未选择线路，订阅未切换", toast());
        assertEquals("http://old/", Hawk.get("api_url"));
    }

    static FolderBrowseActivity browse(String key, String id) throws Exception {
        // The browser looks up the source key in the loaded config, so the config is reloaded from
        // the server and awaited before the activity is built.
        Hawk.put("api_url", server.url("config.json"));
        ApiConfig.get().reload();
        waitFor("config", () -> ApiConfig.get().getSource("demo") != null);
        // The title extra is the root title, which the title bar shows again after going back up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderBrowseActivity.class)
                .putExtra("sourceKey", key).putExtra("id", id).putExtra("title", "资料库");
        return Robolectric.buildActivity(FolderBrowseActivity.class, intent).setup().get();
    }

    /** Pages load one after another, a folder opens, the title bar's back goes up a level. */
    @Test
    public void browseFolderTree() throws Exception {
        FolderBrowseActivity a = browse("demo", "lib");
        // Items arrive in pages, each requested after the previous one; 12 items with no load in
        // flight means every page has arrived.
        waitFor("all pages", () -> a.adapter.getItemCount() == 12 && !a.isLoading);
        assertEquals("没有更多了", toast());
        // The server log shows that the page=3 request was made.
        assertTrue(server.requests.contains("/api/demo/list?id=lib&page=3"));
        RecyclerView rv = find(a, R.id.list);
        // The first item is a folder; opening it replaces the list with its 3 entries and puts its
        // name in the title bar.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("sub-folder", () -> a.adapter.getItemCount() == 3);
        assertEquals("纪录片", a.getBinding().titleBar.titleView.getText().toString());
        // The title bar's back goes up a level.
        assertTrue(a.getBinding().titleBar.getLeftView().isShown());
        a.getBinding().titleBar.getLeftView().performClick();
        // Going back brings back the parent's 12 items and the root title.
        waitFor("parent again", () -> a.adapter.getItemCount() == 12);
        assertEquals("资料库", a.getBinding().titleBar.titleView.getText().toString());
    }

    @Test
    public void emptyFolderShowsEmptyState() throws Exception {
        FolderBrowseActivity a = browse("demo", "lib-b");
        // lib-b has no items, so the load service switches to its empty callback; mLoadService is
        // checked for null because it is set up while the activity starts.
        waitFor("empty state", () -> a.mLoadService != null && a.mLoadService.current == EmptyCallback.class);
    }

    @Test
    public void sourceWithoutApiShowsEmptyState() throws Exception {
        // The source exists but cannot list folders; this is detected at creation, so the toast
        // and the empty state are present without waiting.
        FolderBrowseActivity a = browse("unready", "lib");
        assertEquals("数据源未就绪", toast());
        assertEquals(EmptyCallback.class, a.mLoadService.current);
    }

    @Test
    public void unknownSourceKeyCloses() throws Exception {
        // A key that is absent from the config closes the activity at once with a toast.
        FolderBrowseActivity a = browse("nope", "lib");
        assertEquals("源信息缺失，无法打开文件夹", toast());
        assertTrue(a.isFinishing());
    }
}
