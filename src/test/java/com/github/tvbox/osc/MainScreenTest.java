/*
 * Drives the main screen under Robolectric from the launcher intent, through Splash into
 * MainActivity, against local HTTP servers for the video source config, the remote notice and
 * backups, which start once for the class and are shared by all tests. Before each test the static
 * state that would survive between launches is reset, the stored settings are pointed at those
 * servers, and the config is reloaded. launch() fills main and controller, which grid, top and
 * back then read, so it must run first in each test that uses them. Background results land on the
 * paused main looper, so the helpers idle it and waitFor polls with an 8 second limit.
 */
package com.github.tvbox.osc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.base.*;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.cache.VodHistory;
import com.github.tvbox.osc.ui.activity.DetailActivity;
import com.github.tvbox.osc.ui.activity.FolderBrowseActivity;
import com.github.tvbox.osc.ui.activity.LiveActivity;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.github.tvbox.osc.ui.activity.SplashActivity;
import com.github.tvbox.osc.ui.activity.SubscriptionActivity;
import com.github.tvbox.osc.ui.dialog.CopyrightDialog;
import com.github.tvbox.osc.ui.dialog.LastViewedDialog;
import com.github.tvbox.osc.ui.fragment.CollectFragment;
import com.github.tvbox.osc.ui.widget.AspectRatioFrameLayout;
import com.github.tvbox.stubs.BackupServer;
import com.github.tvbox.stubs.NoticeServer;
import com.github.tvbox.stubs.VideoSourceServer;
import com.lxj.xpopup.core.BasePopupView;
import com.orhanobut.hawk.Hawk;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Tests of the main screen, each from the launcher intent, on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * Serves the files under stubs/video-source; url(name) gives the address stored in settings,
     * and its requests log is what count and the tests inspect.
     */
    static VideoSourceServer sources;
    static NoticeServer notice;
    static BackupServer backup;
    /**
     * Set by launch(); a configuration change makes controller build a new instance, so a test
     * refreshes this from controller.get() after one.
     */
    MainActivity main;
    ActivityController<MainActivity> controller;

    @BeforeClass
    public static void servers() throws Exception {
        // The relative paths resolve against the working directory the tests run in.
        sources = VideoSourceServer.start(new File("stubs/video-source"));
        notice = NoticeServer.start(new File("stubs/notice"));
        backup = BackupServer.start();
    }

    @AfterClass
    public static void stop() {
        sources.stop();
        notice.stop();
        backup.stop();
    }

    @Before
    public void settings() {
        // Each test is a fresh install in a fresh process.
        StartupState.idleTaskAdded.set(false);
        // Cleared so a prompt shown in an earlier test does not count as showing in this one; the
        // prompt tests read dialog directly.
        UpdatePromptState.dialog = null;
        UpdatePromptState.showing = false;
        BlockingFlows.appDisabled.set(false);
        // Cleared so each test's home gets its categories from the server rather than from a value
        // kept in this static field.
        HomeFragment.cachedSorts = null;
        WallpaperCache.decode(null, false);
        // Both the source config and the notice come from the local servers; they are set before
        // the reload below so it fetches from them.
        Hawk.put("api_url", sources.url("config.json"));
        Hawk.put("app_notice_url", notice.url("notice.json"));
        // A body put here by one test, as the disabled notice test does, would otherwise be served
        // to every later test.
        notice.sent.clear();
        ApiConfig.get().reload();
    }

    /**
     * Polls done until it holds; each miss first fails the test with the given label once 8000 ms
     * have passed, then sleeps 20 ms and runs the tasks queued on the main looper, since results
     * posted there by background loads only run when it is idled.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idles the main looper first so a toast posted there is shown; returns null when no toast has
     * been shown, which the popup test relies on.
     */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The intent a launcher would send; PyLoaderTest reuses it to start the same Splash to Main
     * path.
     */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.github.tvbox.osc");
    }

    /**
     * Splash is built with the launcher intent and the intent it starts next is used to build
     * MainActivity, so Main gets whatever extras Splash passes; setup() takes both to resumed.
     */
    MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controller.get();
        return main;
    }

    GridFragment grid() throws InterruptedException {
        return grid(0);
    }

    /**
     * Waits in three stages: the pager adapter exists once the home categories are loaded, the
     * page fragment exists once the pager has attached it under the tag "f" plus the adapter's
     * item id, and the page has items once its first load returns. Switching without smooth scroll
     * makes the current item exact for the id lookup.
     */
    GridFragment grid(int tab) throws InterruptedException {
        waitFor("home categories", () -> main.getCurrentHomeFragment().binding.pager.getAdapter() != null);
        HomeFragment home = main.getCurrentHomeFragment();
        home.binding.pager.setCurrentItem(tab, false);
        long id = home.binding.pager.getAdapter().getItemId(home.binding.pager.getCurrentItem());
        waitFor("grid page", () -> home.getChildFragmentManager().findFragmentByTag("f" + id) != null);
        GridFragment g = (GridFragment) home.getChildFragmentManager().findFragmentByTag("f" + id);
        waitFor("grid items", () -> g.adapter.getItemCount() > 0);
        return g;
    }

    static void click(RecyclerView list, String name) {
        // Measure specs of 0 are unspecified in both directions; the layout then gives a 720 by
        // 1280 pixel area, which is 360 by 640 dp at the configured xhdpi, so the list binds the
        // cells that fit. Only those laid-out children are searched, so a name further down
        // throws.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.name)).getText().toString().equals(name)) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /**
     * Counts recorded request paths with the given prefix, for example every call starting with
     * /api/demo/categories, to tell whether a screen fetched again.
     */
    static int count(String path) {
        int n = 0;
        for (String r : sources.requests) n += r.startsWith(path) ? 1 : 0;
        return n;
    }

    static VodInfo vod(String json) {
        return GsonHolder.gson.fromJson(json, VodInfo.class);
    }

    /** The launcher intent runs Splash, which starts Main with its fade and finishes. */
    @Test
    public void launch_splashStartsMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The fade is read from the pending transition Splash set when starting Main.
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    /** The bar sized from its visible items, lifted by the inset; pages follow the items. */
    @Test
    public void bottomBar_hiddenLive_insets_pages() {
        // With the live item hidden two items remain, so the bar's width checked below is two 84dp
        // items.
        Hawk.put("nav_show_live", false);
        launch();
        MainBinding b = main.getBinding();
        // Top inset 20 px and bottom inset 40 px; only the bottom one lifts the bar, added to its
        // own 6dp margin.
        ViewCompat.dispatchApplyWindowInsets(b.root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 20, 0, 40)).build());
        assertFalse(b.navView.getMenu().findItem(R.id.navigation_live).isVisible());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) b.navView.getLayoutParams();
        assertEquals(2 * ViewUtils.dp2px(84f), lp.width);
        assertEquals(ViewUtils.dp2px(6f) + 40, lp.bottomMargin);
        // Live is hidden, so collect is the second item and maps to page 1, tagged f1.
        b.navView.setSelectedItemId(R.id.navigation_collect);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, b.viewPager.getCurrentItem());
        CollectFragment collect = (CollectFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        // The collect list is padded by the same clearance the activity reports, so its last rows
        // can scroll clear of the floating bar.
        assertEquals(main.getFloatingNavClearance(), collect.list.getPaddingBottom());
        // Changing the page directly moves the bar's selection back, so the sync runs both ways.
        b.viewPager.setCurrentItem(0, false);
        assertEquals(R.id.navigation_home, b.navView.getSelectedItemId());
        // Live opens its own screen instead of a page, and the selection stays on home.
        b.navView.setSelectedItemId(R.id.navigation_live);
        assertEquals(LiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.navigation_home, b.navView.getSelectedItemId());
    }

    /** The source's first category as a poster grid; what was opened lands on the collect page. */
    @Test
    public void home_grid_collectOpensFolder() throws Exception {
        launch();
        GridFragment g = grid();
        // Tab 0 is the source's first category.
        assertEquals("电影", g.sort.name);
        // Opening a poster records it as last watched and starts the detail screen with its id.
        click(g.list, "山间小屋");
        assertEquals("山间小屋", VodHistory.last().name);
        assertEquals("m2", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        // A folder opened on the grid is kept too, though not as the last watched.
        click(grid(1).list, "纪录片");
        assertEquals("山间小屋", VodHistory.last().name);
        main.getBinding().navView.setSelectedItemId(R.id.navigation_collect);
        shadowOf(Looper.getMainLooper()).idle();
        CollectFragment collect = (CollectFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        // Two entries: the poster and the folder.
        assertEquals(2, collect.adapter.getItemCount());
        // From the collect page a folder opens in its own screen, unlike on the grid where it
        // opens in place, carrying its id, source key and title.
        click(collect.list, "纪录片");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderBrowseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("lib-a", opened.getStringExtra("id"));
        assertEquals("demo", opened.getStringExtra("sourceKey"));
        assertEquals("纪录片", opened.getStringExtra("title"));
    }

    /** A poster frame sized by its width keeps its ratio also when the width is only a bound (wrap_content). */
    @Test
    public void posterFrame_keepsRatioUnderWidthBound() {
        AspectRatioFrameLayout frame = new AspectRatioFrameLayout(RuntimeEnvironment.getApplication());
        // The ratio is width over height: with width 300 the height is 300 / 0.75 = 400.
        frame.setAspectRatio(0.75f);
        frame.addView(new View(frame.getContext()), new FrameLayout.LayoutParams(50, 50));
        // The width is at most 300 and the height unspecified; the frame takes the full 300 rather
        // than wrapping its 50 px child, then derives the height from it.
        frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, frame.getMeasuredWidth());
        assertEquals(400, frame.getMeasuredHeight());
    }

    /** A folder opens in place; back pops it, then goes to the first tab; exit backs up, then exits. */
    @Test
    public void back_popsLevel_firstTab_thenBackupOnExit() throws Exception {
        // Auto backup on exit, sent to the local backup server.
        Hawk.put("backup_auto_on_exit", true);
        Hawk.put("backup_server_url", backup.url("backup"));
        launch();
        GridFragment g = grid(1);
        click(g.list, "纪录片");
        // The folder opens in the same grid, whose adapter now holds the folder's three items.
        waitFor("folder items", () -> g.adapter.getItemCount() == 3);
        assertEquals("海洋", g.adapter.items.get(0).name);
        // The first back pops the folder level and restores tab 1's category list, whose sort id
        // is lib.
        main.onBackPressed();
        assertTrue(g.levels.empty());
        assertEquals("纪录片", g.adapter.items.get(0).name);
        assertEquals("lib", g.sort.id);
        // The second back, with no level left, returns the home pager to the first tab.
        main.onBackPressed();
        assertEquals(0, main.getCurrentHomeFragment().binding.pager.getCurrentItem());
        // The count before the exit press, so the single backup it sends can be found at this
        // index.
        int before = backup.received.size();
        // The third back only warns with the press-again toast and starts the backup; it does not
        // exit yet.
        main.onBackPressed();
        assertTrue(toast().startsWith("再按一次退出"));
        BackupRunner.running.get();
        assertEquals(before + 1, backup.received.size());
        // The backup carries the configured source URL.
        assertTrue(backup.received.get(before).contains(sources.url("config.json")));
        // The second press ends the process; the JVM's exit is refused here so the test can look.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission lets the finally block remove this manager again.
            @Override public void checkPermission(java.security.Permission p) { }
            // System.exit becomes a SecurityException, swallowed by the empty catch below.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            main.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so no later test runs under this manager.
            System.setSecurityManager(null);
        }
        // The flag is stored even though the exit itself was refused.
        assertTrue(Hawk.get("app_last_exit_by_user", false));
    }

    /** A long press on Home switches to the next source subscription and reloads home. */
    @Test
    public void longPressHome_switchesSubscription() throws Exception {
        Subscription a = new Subscription("主源", sources.url("config.json"));
        Subscription b = new Subscription("备源", sources.url("config2.json"));
        // The first subscription is checked, so the long press should move to the second.
        SubscriptionStore.save(new ArrayList<>(Arrays.asList(a.setChecked(true), b)));
        launch();
        grid();
        main.getBinding().navView.findViewById(R.id.navigation_home).performLongClick();
        assertEquals("已切换订阅：备源", toast());
        // The switch writes the new config URL and moves the check to the second entry, then home
        // reloads from config2.json.
        assertEquals(sources.url("config2.json"), Hawk.get("api_url"));
        assertTrue(SubscriptionStore.all().get(1).isChecked());
        waitFor("home reloaded from config2", () -> sources.requests.contains("/config2.json"));
        // Choosing one on the subscription screen reloads home as well.
        HomeFragment home = main.getCurrentHomeFragment();
        // loadToken rising on this same fragment shows that the running home screen reloaded.
        int token = home.loadToken;
        // Row 0 is the first subscription, so choosing it switches back to config.json.
        SubscriptionActivity subs = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        ((ListView) subs.findViewById(R.id.list)).performItemClick(null, 0, 0);
        waitFor("home reloaded from config", () -> sources.url("config.json").equals(Hawk.get("api_url"))
                && home.loadToken > token);
    }

    @Test
    public void longPressHome_singleSubscriptionOnlyToasts() {
        // A single subscription, so a long press has nothing to switch to.
        SubscriptionStore.save(new ArrayList<>(Arrays.asList(new Subscription("主源", sources.url("config.json")))));
        launch();
        main.getBinding().navView.findViewById(R.id.navigation_home).performLongClick();
        assertEquals("仅有一条订阅，无需切换", toast());
        // The config URL is unchanged.
        assertEquals(sources.url("config.json"), Hawk.get("api_url"));
    }

    /** The due prompt shows; closing counts and sets 30 days; after three it can't be dismissed. */
    @Test
    public void updatePrompt_closeCountsAndCoolsDown() {
        launch();
        // On a fresh install with no due time stored, the prompt is due at launch.
        assertTrue(UpdatePromptState.dialog != null && UpdatePromptState.dialog.isShow());
        UpdatePromptState.dialog.findViewById(R.id.close_button).performClick();
        assertEquals(1, (int) Hawk.get("update_prompt_dismiss_count", 0));
        long due = Hawk.get("update_prompt_next_due_ms", 0L);
        // 29 rather than 30 days, so time passed since the value was stored cannot fail the check.
        assertTrue(due - System.currentTimeMillis() > 29L * DateUtils.DAY_IN_MILLIS);
        // A pause and resume does not bring the closed prompt back.
        controller.pause().resume();
        assertEquals(null, UpdatePromptState.dialog);
    }

    @Test
    public void updatePrompt_afterThreeDismissalsBackIsConsumed() {
        // Three earlier closes and a due time of 1 ms, long past, so the prompt is due and can no
        // longer be dismissed.
        Hawk.put("update_prompt_dismiss_count", 3);
        Hawk.put("update_prompt_next_due_ms", 1L);
        launch();
        // Page 1 first, so a back press that reached the activity would go to page 0.
        main.getBinding().viewPager.setCurrentItem(1, false);
        assertTrue(UpdatePromptState.dialog.findViewById(R.id.confirm_button).isShown());
        main.onBackPressed();
        // Still page 1 and the prompt still showing: the prompt consumed the back press.
        assertEquals(1, main.getBinding().viewPager.getCurrentItem());
        assertTrue(UpdatePromptState.dialog.isShow());
    }

    /** A wallpaper tints the bar; night keeps it, recreates from cache; none gives the plain one; open_home_tab. */
    @Test
    public void wallpaper_nightRecreatesFromCache_openHomeTab() throws Exception {
        // An 80 by 40 PNG in the cache directory serves as the wallpaper file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Hawk.put("wallpaper_path", file.getPath());
        launch();
        // The bar's background becomes the wallpaper drawable once the image is loaded, which
        // happens off the first frame.
        waitFor("tinted bar", () -> main.getBinding().navView.getBackground() instanceof WallpaperDrawable);
        grid();
        // The category requests so far; after the recreate this count must not grow.
        int categories = count("/api/demo/categories");
        // Switching to night and dispatching the change recreates the activity, shown by the old
        // instance being destroyed; controller.get() then returns the new one.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isDestroyed());
        main = controller.get();
        // After the night recreate the status bar is no longer in light mode, while the bar keeps
        // the wallpaper.
        assertFalse(main.lightStatusBar);
        assertTrue(main.getBinding().navView.getBackground() instanceof WallpaperDrawable);
        grid();
        // Same count: the new instance reused the categories loaded before instead of asking the
        // server.
        assertEquals(categories, count("/api/demo/categories"));
        // Without a wallpaper, dark bar and page under light labels.
        Wallpaper.set(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The plain bar is a GradientDrawable fill; its default color must be dark, luminance
        // below 0.2, while the label above 0.6 is light.
        assertTrue(Color.luminance(((GradientDrawable) main.getBinding().navView.getBackground()).getColor().getDefaultColor()) < 0.2f);
        assertTrue(Color.luminance(main.getCurrentHomeFragment().binding.more.getCurrentTextColor()) > 0.6f);
        main.getBinding().viewPager.setCurrentItem(1, false);
        // The open_home_tab extra brings an already running screen from page 1 back to page 0.
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("open_home_tab", true));
        assertEquals(0, main.getBinding().viewPager.getCurrentItem());
    }

    /** The last watched bar shows and continues in the detail screen; the "more" list opens the copyright sheet and the subscription screen; back closes popups. */
    @Test
    public void moreList_andLastViewedBar() throws Exception {
        // A due time of 1 ms makes the update prompt show too, beneath the last watched bar.
        Hawk.put("update_prompt_next_due_ms", 1L);
        // A history entry gives the bar something to show.
        VodHistory.add(vod("{id:'m1',name:'星际旅行',sourceKey:'demo'}"));
        launch();
        grid();
        // top() is the decor's last child, so the bar is the popup added last.
        View bar = top();
        assertTrue(bar instanceof LastViewedDialog);
        assertEquals("上次看到 星际旅行", ((TextView) bar.findViewById(R.id.tvName)).getText().toString());
        // Play continues in the detail screen with the recorded id.
        bar.findViewById(R.id.btnPlay).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m1", detail.getStringExtra("id"));
        // The back key closes each popup, the update prompt under the bar too, and does not exit.
        back();
        assertEquals(null, UpdatePromptState.dialog);
        // The more list opens and one back press closes it.
        main.getCurrentHomeFragment().binding.more.performClick();
        back();
        main.getCurrentHomeFragment().binding.more.performClick();
        // clickText searches the popup shown last for the entry with that label.
        clickText(top(), "版权声明");
        assertTrue(top() instanceof CopyrightDialog);
        back();
        // After back the top child is no popup and no exit toast was shown, so the key closed the
        // sheet and went no further.
        assertFalse(top() instanceof BasePopupView);
        assertEquals(null, toast());
        main.getCurrentHomeFragment().binding.more.performClick();
        clickText(top(), "订阅管理");
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A back key press, once the screen is laid out. */
    void back() {
        shadowOf(Looper.getMainLooper()).idle();
        // A down and then an up event, as a hardware key sends them, so a handler acting on either
        // one sees the press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The popup shown last. */
    View top() {
        // Popups here are added as children of the decor, so the last child is the one shown last.
        FrameLayout decor = (FrameLayout) main.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    /**
     * Depth first over the whole tree; every TextView with the exact text is clicked, not just the
     * first, and a missing label passes without error.
     */
    static void clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The remote notice disables the app: its message shows at start and its button exits. */
    @Test
    public void disabledNotice_showsAndExits() throws Exception {
        // The notice body for this test, disabled with a message and an image; settings clears it
        // before the next test.
        notice.sent.put("notice.json", "{\"disabled\":true,\"message\":\"本应用已停用\",\"image\":\"notice.png\"}".getBytes("UTF-8"));
        launch();
        View decorView = main.getWindow().getDecorView();
        // The notice appears once fetched, inside the activity's window, so the wait looks in the
        // decor view.
        waitFor("disabled notice", () -> decorView.findViewById(R.id.btn_exit) != null);
        assertEquals("本应用已停用", ((TextView) decorView.findViewById(R.id.tv_message)).getText().toString());
        decorView.findViewById(R.id.btn_exit).performClick();
        // The exit button finishes the activity.
        assertTrue(main.isFinishing());
    }
}
