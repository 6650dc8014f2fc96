/*
 * Runs the app's main screen: a ViewPager2 whose swiping is turned off, so pages change only
 * through the floating BottomNavigationView or through code. The bar's width, margins and
 * background are rebuilt from the visible menu items, the bottom system inset and the cached
 * wallpaper, and the resulting clearance is pushed down the whole fragment tree to
 * NavClearanceAware fragments. Back presses first unwind the home tab's nested grid levels, then
 * fall through to a double-press exit that briefly waits on a running cloud backup. onResume also
 * decides whether the update prompt is due, and switchSubscription rotates the selected
 * subscription of one type.
 */
package com.github.tvbox.osc.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.base.ApiConfig;
import androidx.base.AppEvent;
import androidx.base.BackupJob;
import androidx.base.BackupRunner;
import androidx.base.BackupSettings;
import androidx.base.BackupTask;
import androidx.base.BlockingFlows;
import androidx.base.ConfigChangedEvent;
import androidx.base.GridFragment;
import androidx.base.GridLevel;
import androidx.base.GridReloadListener;
import androidx.base.HomeFragment;
import androidx.base.LocalVideoPrefs;
import androidx.base.MainBinding;
import androidx.base.MainNavListener;
import androidx.base.MainPageCallback;
import androidx.base.MainPagerAdapter;
import androidx.base.NavClearanceAware;
import androidx.base.NavLongClickListener;
import androidx.base.PostedRunnable;
import androidx.base.RecreateRunnable;
import androidx.base.StartupIdleTask;
import androidx.base.StartupState;
import androidx.base.SubscriptionStore;
import androidx.base.ToastUtils;
import androidx.base.UpdatePromptState;
import androidx.base.ViewUtils;
import androidx.base.Wallpaper;
import androidx.base.WallpaperCache;
import androidx.base.WallpaperChangedEvent;
import androidx.base.WallpaperDrawable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.base.BaseVbActivity;
import com.github.tvbox.osc.bean.MovieSort;
import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.ui.dialog.UpdatePromptDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kingja.loadsir.core.LoadSir;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MainActivity
extends BaseVbActivity<MainBinding> {
    /**
     * Bottom system inset in pixels, added both to the bar's bottom margin and to the clearance
     * sent to fragments.
     */
    public int navBarInset;
    /**
     * Starts at -1 so the first layout pass notifies the fragments; later passes notify only when
     * the clearance changes.
     */
    public int lastNavClearance = -1;
    /**
     * Theme flag read in init and compared in onConfigurationChanged to detect a light/dark switch
     * that needs a recreate.
     */
    public boolean lightStatusBar;
    /**
     * Time of the press that opened the two-second exit window in handleExit.
     */
    public long lastBackPressTime;
    /**
     * Last applied tab visibilities; both start null, so Intrinsics.areEqual fails on the first
     * updateNavVisibility call and the menu is always applied once.
     */
    public Boolean showLiveNav;
    public Boolean showCollectNav;

    /**
     * Walks the fragment tree depth first, so fragments nested inside other fragments (such as the
     * home tab's pages) also receive the clearance.
     */
    public static void dispatchToFragments(FragmentManager fragmentManager, int clearance) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof NavClearanceAware) {
                ((NavClearanceAware)fragment).onNavClearance(clearance);
            }
            MainActivity.dispatchToFragments(fragment.getChildFragmentManager(), clearance);
        }
    }

    /**
     * Both Hawk flags default to true; when neither differs from the last applied value the method
     * returns at once, which keeps its call on every onResume cheap.
     */
    public final void updateNavVisibility() {
        Boolean defaultShown = Boolean.TRUE;
        Boolean showLive = Hawk.get("nav_show_live", defaultShown);
        Boolean showCollect = Hawk.get("nav_show_history_collect", defaultShown);
        if (Intrinsics.areEqual(this.showLiveNav, showLive) && Intrinsics.areEqual(this.showCollectNav, showCollect)) {
            return;
        }
        this.showLiveNav = showLive;
        this.showCollectNav = showCollect;
        Menu menu = this.getBinding().navView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.navigation_live);
        if (menuItem != null) {
            menuItem.setVisible(showLive.booleanValue());
        }
        if ((menuItem = menu.findItem(R.id.navigation_collect)) != null) {
            menuItem.setVisible(showCollect.booleanValue());
        }
        // The code treats page 1 as the collect page: hiding that item while it is showing moves
        // the pager back to page 0 without animation.
        if (!showCollect.booleanValue() && this.getBinding().viewPager.getCurrentItem() == 1) {
            this.getBinding().viewPager.setCurrentItem(0, false);
        }
        // Hiding or showing items changes the visible count, so the bar width and clearance are
        // recomputed here.
        this.updateBottomNavLayout();
        View homeView = this.getBinding().navView.findViewById(R.id.navigation_home);
        if (homeView != null) {
            homeView.setOnLongClickListener(new NavLongClickListener(this, 0));
        }
        View liveView = this.getBinding().navView.findViewById(R.id.navigation_live);
        if (liveView != null) {
            liveView.setOnLongClickListener(new NavLongClickListener(this, 1));
        }
    }

    /**
     * Chooses between a wallpaper-backed drawable and a plain rounded rectangle in the bg_page
     * colour, both using the same 28dp corner radius so the clipped outline looks the same.
     */
    public final void updateBackground() {
        View navigationView = this.getBinding().navView;
        float cornerRadius = ViewUtils.dp2px(28.0f);
        File file = Wallpaper.file();
        Bitmap bitmap = WallpaperCache.bitmap;
        boolean dark = Wallpaper.isDark();
        Drawable drawable;
        // Use the cached wallpaper bitmap only when it still matches the current wallpaper file
        if (file == null || bitmap == null || bitmap.isRecycled() || !WallpaperCache.keyOf(file, dark).equals(WallpaperCache.key)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(cornerRadius);
            gradientDrawable.setColor(ContextCompat.getColor(this, R.color.bg_page));
            drawable = gradientDrawable;
        } else {
            drawable = new WallpaperDrawable(this, bitmap, dark, cornerRadius);
        }
        navigationView.setBackground(drawable);
        navigationView.post(new PostedRunnable(navigationView, 12));
    }

    /**
     * Sizes the floating bar to its visible items: 84dp per item with at least two slots, capped
     * at the screen width minus 48dp. Example at density 1 on a 360px-wide screen: three visible
     * items give 252px, under the 312px cap, so the bar is 252px wide; with one visible item it is
     * still 168px.
     */
    public final void updateBottomNavLayout() {
        BottomNavigationView bottomNavigationView = this.getBinding().navView;
        FrameLayout.LayoutParams navParams = (FrameLayout.LayoutParams)bottomNavigationView.getLayoutParams();
        ViewPager2 viewPager2 = this.getBinding().viewPager;
        FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams)viewPager2.getLayoutParams();
        Menu menu = bottomNavigationView.getMenu();
        IntRange range = RangesKt.until(0, menu.size());
        int visibleCount;
        // Count the visible menu items
        if ((Object)range instanceof Collection && ((Collection)(Object)range).isEmpty()) {
            visibleCount = 0;
        } else {
            Iterator iterator = range.iterator();
            visibleCount = 0;
            while (iterator.hasNext()) {
                // The counter only grows, so the overflow branch is never reached for a menu's
                // item count.
                if (menu.getItem(((IntIterator)iterator).nextInt()).isVisible() && ++visibleCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        int itemWidth = ViewUtils.dp2px(84.0f);
        int maxWidth = this.getResources().getDisplayMetrics().widthPixels - ViewUtils.dp2px(48.0f);
        int width = (visibleCount < 2 ? 2 : visibleCount) * itemWidth;
        // Takes the smaller of the needed width and the cap.
        if (width <= maxWidth) {
            maxWidth = width;
        }
        int inset = this.navBarInset;
        navParams.width = maxWidth;
        navParams.height = ViewUtils.dp2px(56.0f);
        // The bar floats centred above the bottom edge.
        navParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // 6dp of gap above whatever the system reserves at the bottom.
        navParams.bottomMargin = ViewUtils.dp2px(6.0f) + inset;
        this.updateBackground();
        bottomNavigationView.setClipToOutline(true);
        bottomNavigationView.setElevation(ViewUtils.dp2px(6.0f));
        // The pager runs underneath the floating bar; content is kept clear of it through the
        // clearance dispatched below rather than through a margin.
        pagerParams.bottomMargin = 0;
        bottomNavigationView.setLayoutParams(navParams);
        viewPager2.setLayoutParams(pagerParams);
        int clearance = this.getFloatingNavClearance();
        if (clearance == this.lastNavClearance) {
            return;
        }
        this.lastNavClearance = clearance;
        MainActivity.dispatchToFragments(this.getSupportFragmentManager(), clearance);
    }

    @Override
    public final boolean useSystemBarPadding() {
        return false;
    }

    @Override
    public final View getLoadSirView() {
        return null;
    }

    /**
     * Two-press exit: a press more than 2000 ms after the last one only starts the optional exit
     * backup, shows a toast and records the time; a press within that window exits. Example:
     * presses at 0 ms and 1500 ms exit; a second press at 2500 ms just restarts the window.
     */
    public final void handleExit() {
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
            // Start a backup on the first press unless one is already running
            if (BackupSettings.autoOnExit() && BackupSettings.hasServer()) {
                Future running = BackupRunner.running;
                if (running == null || running.isDone()) {
                    // A new job is submitted only when no earlier one is still running, so
                    // repeated first presses don't stack backups.
                    BackupRunner.running = BackupRunner.executor.submit(new BackupJob(6));
                }
            }
            Future future = BackupRunner.running;
            // The toast text depends on whether a backup is in progress after the submit above.
            ToastUtils.showShort(future != null && !future.isDone() ? "\u518d\u6309\u4e00\u6b21\u9000\u51fa\uff08\u6b63\u5728\u4e91\u5907\u4efd\u2026\uff09" : "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        Future future = BackupRunner.running;
        if (future != null && !future.isDone()) {
            // Give a running backup a short time to finish before exiting
            try {
                // Blocks the main thread for at most 3000 ms.
                future.get(3000L, TimeUnit.MILLISECONDS);
            }
            catch (TimeoutException timeoutException) {
                // cancel(true) interrupts the worker, and the in-flight OkHttp call is cancelled
                // as well so its network request is aborted.
                future.cancel(true);
                BackupTask backupTask = BackupRunner.task;
                if (backupTask != null) {
                    Call call = backupTask.call;
                    if (call != null) {
                        try {
                            call.cancel();
                        }
                        catch (Throwable ignored) {
                        }
                    }
                }
                Log.w("BackupHelper", "exit auto backup timed out, cancelled");
            }
            catch (Throwable throwable) {
                future.cancel(true);
                BackupTask backupTask = BackupRunner.task;
                if (backupTask != null) {
                    Call call = backupTask.call;
                    if (call != null) {
                        try {
                            call.cancel();
                        }
                        catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
        // Recorded before the process is killed, since nothing after killProcess gets to run.
        LocalVideoPrefs.recordExit(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    @Override
    public final void init() {
        BaseBundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            bundle.getBoolean("use_cache", false);
        }
        this.lightStatusBar = this.getResources().getBoolean(R.bool.window_light_status_bar);
        // The insets listener is set before requestApplyInsets so the first inset dispatch reaches
        // it.
        ViewCompat.setOnApplyWindowInsetsListener(this.getBinding().root, new MainNavListener(this));
        ViewCompat.requestApplyInsets(this.getBinding().root);
        this.getBinding().viewPager.setAdapter(new MainPagerAdapter(this));
        this.getBinding().viewPager.setUserInputEnabled(false);
        this.getBinding().navView.setOnItemSelectedListener(new MainNavListener(this));
        this.getBinding().viewPager.registerOnPageChangeCallback(new MainPageCallback(this));
        // Called after the adapter is attached because it may move the pager to page 0.
        this.updateNavVisibility();
        if (this.getIntent().getBooleanExtra("open_home_tab", false)) {
            this.selectHomeTab();
        }
        // compareAndSet makes the startup idle task register once per process, even when the
        // activity is recreated after a theme change.
        if (StartupState.idleTaskAdded.compareAndSet(false, true)) {
            Looper.myQueue().addIdleHandler(new StartupIdleTask(this));
        }
    }

    public final int getFloatingNavClearance() {
        // Example: a 120px dimension with a 48px inset gives 168px of clearance.
        return this.getResources().getDimensionPixelSize(R.dimen.main_floating_nav_clearance) + this.navBarInset;
    }

    /**
     * The home fragment is page 0 of the main pager; this returns null before that page's fragment
     * exists or when the found fragment is not a HomeFragment.
     */
    public final HomeFragment getCurrentHomeFragment() {
        RecyclerView.Adapter adapter = this.getBinding().viewPager.getAdapter();
        FragmentStateAdapter stateAdapter = adapter instanceof FragmentStateAdapter ? (FragmentStateAdapter)adapter : null;
        // Without a FragmentStateAdapter the id falls back to 0.
        long itemId = stateAdapter != null ? stateAdapter.getItemId(0) : 0L;
        // ViewPager2 tags its fragments with "f" followed by the item id
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + itemId);
        return fragment instanceof HomeFragment ? (HomeFragment)fragment : null;
    }

    public final void selectHomeTab() {
        // Pager and bar are both updated so the selected item matches the shown page.
        this.getBinding().viewPager.setCurrentItem(0, false);
        this.getBinding().navView.setSelectedItemId(R.id.navigation_home);
    }

    /**
     * Rotates the checked subscription of one type: keep entries with a non-empty effective URL,
     * find the one matching the stored URL, and take the next one in order whose URL differs.
     */
    public final void switchSubscription(int type) {
        ArrayList<Subscription> list = SubscriptionStore.all();
        ArrayList<Subscription> sameType = SubscriptionStore.ofType(type, list);
        ArrayList<Subscription> candidates = new ArrayList<Subscription>();
        for (Subscription subscription : sameType) {
            String effectiveUrl = subscription.getEffectiveUrl();
            if (effectiveUrl != null && effectiveUrl.length() != 0) {
                candidates.add(subscription);
            }
        }
        if (candidates.isEmpty()) {
            // No usable entries: a toast is shown and nothing is stored.
            String message = type == Subscription.TYPE_LIVE ? "\u6682\u65e0\u53ef\u7528\u7684\u76f4\u64ad\u8ba2\u9605" : "\u6682\u65e0\u53ef\u7528\u7684\u8ba2\u9605";
            ToastUtils.showShort(message);
            return;
        }
        String currentUrl;
        if (type == Subscription.TYPE_LIVE) {
            // Live and regular subscriptions keep their current URL under different Hawk keys.
            currentUrl = Hawk.get("live_url", "");
        } else {
            currentUrl = Hawk.get("api_url", "");
        }
        int currentIndex = -1;
        for (int i = 0; i < candidates.size(); ++i) {
            if (Intrinsics.areEqual(candidates.get(i).getEffectiveUrl(), currentUrl)) {
                currentIndex = i;
                break;
            }
        }
        // Take the next entry after the current one whose URL differs
        Subscription next = null;
        int size = candidates.size();
        for (int offset = 1; offset <= size; ++offset) {
            // Example: candidate URLs A, B, C with current B give currentIndex 1, so offset 1
            // picks (3 + 1 + 1) % 3 = 2, which is C. When the stored URL matches none,
            // currentIndex -1 makes offset 1 pick index 0.
            Subscription candidate = candidates.get((candidates.size() + currentIndex + offset) % candidates.size());
            if (!Intrinsics.areEqual(candidate.getEffectiveUrl(), currentUrl)) {
                next = candidate;
                break;
            }
        }
        // Reached when every candidate shares the current URL.
        if (next == null) {
            ToastUtils.showShort("\u4ec5\u6709\u4e00\u6761\u8ba2\u9605\uff0c\u65e0\u9700\u5207\u6362");
            return;
        }
        String effectiveUrl = next.getEffectiveUrl();
        boolean changed = false;
        Iterator<Subscription> iterator = list.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            // Null entries and other types are left alone; every entry of this type whose URL
            // equals the chosen one becomes checked, so duplicates of that URL are all checked.
            if (subscription == null || subscription.getType() != type) continue;
            boolean checked = Intrinsics.areEqual(effectiveUrl, subscription.getEffectiveUrl());
            if (subscription.isChecked() == checked) continue;
            subscription.setChecked(checked);
            changed = true;
        }
        // The store is rewritten only when some checked flag actually flipped.
        if (changed) {
            SubscriptionStore.save(list);
        }
        StringBuilder builder = new StringBuilder();
        String name = next.getName();
        // A blank or missing name falls back to a default label that depends on the type.
        String label = name != null ? StringsKt.trim((CharSequence) name).toString() : null;
        if (label == null || label.length() == 0) {
            label = type == Subscription.TYPE_LIVE ? "\u76f4\u64ad\u8ba2\u9605" : "\u8ba2\u9605";
        }
        builder.append(label);
        String selectionLabel = next.getSelectionLabel();
        if (!(selectionLabel == null || selectionLabel.length() == 0)) {
            builder.append("\u00b7");
            builder.append(selectionLabel);
        }
        String displayName = builder.toString();
        if (type == Subscription.TYPE_LIVE) {
            Hawk.put("live_url", effectiveUrl);
            // Storing a live URL also clears the user-cleared flag before the live source is
            // applied and AppEvent(16) is posted.
            Hawk.put("live_url_user_cleared", Boolean.FALSE);
            SubscriptionStore.applyLive(next, true);
            EventBus.getDefault().post(new AppEvent(16));
        } else {
            Hawk.put("api_url", effectiveUrl);
            // A regular subscription reloads ApiConfig, announces the change and returns to the
            // home tab.
            ApiConfig.get().reload();
            EventBus.getDefault().post(new ConfigChangedEvent(1));
            this.selectHomeTab();
        }
        ToastUtils.showShort("\u5df2\u5207\u6362\u8ba2\u9605\uff1a" + displayName);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWallpaperChanged(WallpaperChangedEvent event) {
        super.onWallpaperChanged(event);
        // Skips the update while mBinding is null, because updateBackground reaches the views
        // through getBinding.
        if (this.mBinding != null) {
            this.updateBackground();
        }
    }

    /**
     * Back handling in order: a non-dismissible update prompt swallows the press, a non-home page
     * returns to page 0, and on the home page the current grid pops one level; only when nothing
     * is left to undo does handleExit run.
     */
    @Override
    public final void onBackPressed() {
        UpdatePromptDialog updateDialog = UpdatePromptState.dialog;
        // A showing update prompt that may not be dismissed consumes the back press
        if (updateDialog != null && !updateDialog.allowDismiss && updateDialog.isShow()) {
            return;
        }
        if (this.getBinding().viewPager.getCurrentItem() != 0) {
            this.getBinding().viewPager.setCurrentItem(0);
            return;
        }
        HomeFragment homeFragment = this.getCurrentHomeFragment();
        if (homeFragment == null || !homeFragment.isAdded()) {
            this.handleExit();
            return;
        }
        Fragment fragment;
        if (homeFragment.binding == null) {
            fragment = null;
        } else {
            ViewPager2 viewPager = homeFragment.getBinding().pager;
            int currentItem = viewPager.getCurrentItem();
            RecyclerView.Adapter adapter = viewPager.getAdapter();
            FragmentStateAdapter stateAdapter = adapter instanceof FragmentStateAdapter ? (FragmentStateAdapter)adapter : null;
            // Without a FragmentStateAdapter the page position is used as the id.
            long itemId = stateAdapter != null ? stateAdapter.getItemId(currentItem) : (long)currentItem;
            fragment = homeFragment.getChildFragmentManager().findFragmentByTag("f" + itemId);
            if (fragment == null) {
                List<Fragment> fragments = homeFragment.getChildFragmentManager().getFragments();
                // Fallback by position in the child fragment list; getOrNull gives null when the
                // index is out of range.
                fragment = CollectionsKt.getOrNull(fragments, currentItem);
            }
        }
        if (!(fragment instanceof GridFragment)) {
            this.handleExit();
            return;
        }
        GridFragment gridFragment = (GridFragment)fragment;
        Stack stack = gridFragment.levels;
        if (stack.empty()) {
            // At the top level of a non-first home tab, back first returns to the first tab.
            if (homeFragment.getBinding().pager.getCurrentItem() != 0) {
                homeFragment.getBinding().pager.setCurrentItem(0, false);
                return;
            }
            this.handleExit();
            return;
        }
        // Step back one level: swap the current list for the one saved on the stack
        gridFragment.cancelLoad();
        gridFragment.loadingFirst = false;
        gridFragment.loadingMore = false;
        gridFragment.detachScrollListeners();
        ++gridFragment.levelToken;
        gridFragment.stopScroll();
        View currentView = gridFragment.list;
        // The parent is kept so the restored list goes back into the same container.
        ViewGroup parent = currentView != null ? (ViewGroup)currentView.getParent() : null;
        if (parent != null) {
            RecyclerView recyclerView = gridFragment.list;
            if (recyclerView != null) {
                parent.removeView(recyclerView);
                // The leaving list loses its adapter after it is detached from the layout.
                gridFragment.list.setAdapter(null);
            }
        }
        // Restores everything saved for the previous level: sort id and flag, list view, adapter,
        // paging state, title and depth; scroll and request counters restart at 0.
        GridLevel saved = (GridLevel)stack.pop();
        MovieSort.SortData sortData = gridFragment.sort;
        if (sortData != null) {
            sortData.id = saved.id;
            sortData.flag = saved.flag;
        }
        RecyclerView restored = saved.list;
        gridFragment.list = restored;
        gridFragment.adapter = saved.adapter;
        gridFragment.page = saved.page;
        gridFragment.pageCount = saved.pageCount;
        gridFragment.reachedEnd = saved.reachedEnd;
        gridFragment.title = saved.title;
        gridFragment.depth = saved.depth;
        gridFragment.scrolled = 0;
        gridFragment.requestedCount = 0;
        // Added only when the restored list has no parent, since addView throws for a view that
        // already has one.
        if (parent != null && restored != null && restored.getParent() == null) {
            parent.addView(gridFragment.list);
        }
        View restoredView = gridFragment.list;
        if (restoredView != null) {
            restoredView.setVisibility(View.VISIBLE);
            gridFragment.coveredView = gridFragment.list;
            // The restored list gets a fresh LoadSir registration with a reload listener, then its
            // padding, load-more listener and displayed state are applied again.
            gridFragment.loadService = LoadSir.getDefault().register(gridFragment.list, new GridReloadListener(gridFragment));
            gridFragment.showSuccess();
            gridFragment.padList(gridFragment.list);
            gridFragment.addLoadMoreListener(gridFragment.list);
            gridFragment.showState();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // setIntent makes later getIntent calls see this intent's extras.
            this.setIntent(intent);
            if (intent.getBooleanExtra("use_cache", false)) {
                HomeFragment homeFragment = this.getCurrentHomeFragment();
                if (homeFragment != null && homeFragment.isAdded()) {
                    // use_cache asks the home fragment to reload its sorts through loadSorts(true,
                    // false).
                    homeFragment.loadSorts(true, false);
                }
            }
            if (intent.getBooleanExtra("open_home_tab", false)) {
                this.selectHomeTab();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Tab visibility is refreshed first, because settings may have changed while another
        // screen was shown.
        this.updateNavVisibility();
        // The update prompt is skipped while the activity is closing, the app is disabled, the
        // reserved flag is set, or a prompt is already showing.
        if (this.isFinishing() || this.isDestroyed() || BlockingFlows.appDisabled.get() || BlockingFlows.reserved.get() || UpdatePromptState.showing) {
            return;
        }
        BasePopupView basePopupView = UpdatePromptState.dialog;
        if (basePopupView != null && basePopupView.isShow()) {
            return;
        }
        UpdatePromptState.initDueTime();
        // With no stored due time the default Long.MAX_VALUE keeps the prompt from ever being due.
        long nextDue = Hawk.get("update_prompt_next_due_ms", Long.MAX_VALUE);
        if (System.currentTimeMillis() < nextDue) {
            return;
        }
        // Set before the dialog is built so another resume cannot open a second prompt.
        UpdatePromptState.showing = true;
        int dismissCount = Hawk.get("update_prompt_dismiss_count", 0);
        // After three dismissals the prompt can no longer be dismissed
        boolean dismissible = !(dismissCount >= 3);
        basePopupView = new UpdatePromptDialog(this, dismissible);
        try {
            XPopup.Builder builder = new XPopup.Builder(this);
            // Touch-outside and back-press dismissal both follow the same flag, and the builder's
            // popupInfo is handed to the dialog directly.
            builder.popupInfo.isDismissOnTouchOutside = dismissible;
            PopupInfo popupInfo = builder.popupInfo;
            popupInfo.isDismissOnBackPressed = dismissible;
            basePopupView.popupInfo = popupInfo;
            basePopupView.show();
        }
        catch (Throwable throwable) {
            // Clearing the flag on failure lets a later resume try again.
            UpdatePromptState.showing = false;
            Log.e("UpdatePromptHelper", "\u5c55\u793a\u7248\u672c\u63d0\u793a\u5931\u8d25: " + throwable.getMessage());
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The wallpaper was decoded for the old theme (once per process); the bar needs it for the new one.
        WallpaperCache.decode(Wallpaper.file(), Wallpaper.isDark());
        // The screen width may have changed, so the bar's cap and clearance are recomputed.
        this.updateBottomNavLayout();
        boolean light = this.getResources().getBoolean(R.bool.window_light_status_bar);
        if (light != this.lightStatusBar) {
            this.lightStatusBar = light;
            // use_cache is put on the intent before the recreate, and the recreate is posted so it
            // runs after this callback returns.
            this.getIntent().putExtra("use_cache", true);
            this.getWindow().getDecorView().post(new RecreateRunnable(this, 0));
        }
    }
}
