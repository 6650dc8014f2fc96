/*
 * Lists the stored subscriptions of one type at a time and makes one of them current. A tap checks
 * the subscription; a VOD one is first indexed on a single I/O thread, then may go through a house
 * and a line choice before makeCurrent runs on the main thread. makeCurrent saves the choice,
 * writes the Hawk key the rest of the app reads and posts an event so other screens reload.
 * subscriptions is the full list kept in SubscriptionStore, and shown is the filtered view behind
 * the list rows.
 */
package com.github.tvbox.osc.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.base.ApiConfig;
import androidx.base.AppEvent;
import androidx.base.ConfigChangedEvent;
import androidx.base.DismissAction;
import androidx.base.SourceListener;
import androidx.base.SubscriptionCallback;
import androidx.base.SubscriptionStore;
import androidx.base.ToastUtils;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.bean.Subscription;
import com.github.tvbox.osc.ui.dialog.ChooseSourceDialog;
import com.github.tvbox.osc.ui.dialog.SubscriptionDialog;
import com.google.android.material.tabs.TabLayout;
import com.hjq.bar.TitleBar;
import com.lxj.xpopup.core.BasePopupView;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The subscriptions, one tab per type: add and edit them (SubscriptionDialog), and tap one to make
 * it current (api_url / live_url). A repo or multi-repo asks for its line (ChooseSourceDialog).
 */
public class SubscriptionActivity extends BaseActivity {
    /**
     * Set from the tab position, so tab order must follow the type values: tab 0 is VOD and tab 1
     * is live.
     */
    public int currentType = Subscription.TYPE_VOD;
    /**
     * Each change to this list is saved through SubscriptionStore.save and redrawn by refresh.
     */
    public ArrayList<Subscription> subscriptions = new ArrayList<>();
    /** The subscriptions of the current tab, in list order. */
    public final ArrayList<Subscription> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Network reads of subscription indexes; onDestroy stops it.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Posts I/O results back to the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.activity_subscription;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void init() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.titleView.setText("订阅管理");
        titleBar.rightView.setText("添加");
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("点播"));
        tabs.addTab(tabs.newTab().setText("直播"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentType = tab.getPosition();
                refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        ListView list = findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // A tap makes the row current, and a long press opens it for editing.
        list.setOnItemClickListener((parent, view, position, id) -> check(shown.get(position)));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            edit(shown.get(position));
            return true;
        });
        subscriptions = SubscriptionStore.all();
        refresh();
    }

    /** The title bar's right view: add a subscription of the current tab's type. */
    @Override
    public void onRightClick(TitleBar titleBar) {
        // The type is captured when the dialog opens, so switching tabs before saving does not
        // change it.
        final int type = currentType;
        show(new SubscriptionDialog(this, "", "", type == Subscription.TYPE_LIVE, "", (title, url, note) -> {
            Subscription sub = new Subscription(title, url, type);
            if (type == Subscription.TYPE_LIVE) {
                // For a live subscription the dialog's third field is its EPG address.
                sub.setEpg(note);
            }
            subscriptions.add(sub);
            SubscriptionStore.save(subscriptions);
            refresh();
        }));
    }

    public void edit(final Subscription sub) {
        SubscriptionCallback callback = (title, url, note) -> {
            // Compared with the URL before the edit.
            boolean urlChanged = !url.equals(sub.getUrl());
            sub.setName(title);
            sub.setUrl(url);
            if (sub.isLive()) {
                sub.setEpg(note);
            }
            if (urlChanged) {
                // A new URL may no longer be a repo, and its old line means nothing.
                sub.setRepo(false).setMultiRepo(false).setSelectedLineName("").setSelectedLineUrl("")
                        .setSelectedHouseName("").setSelectedHouseUrl("");
            }
            SubscriptionStore.save(subscriptions);
            refresh();
            // A current subscription whose URL changed is made current again, so the stored URL
            // and its line follow the edit.
            if (urlChanged && sub.isChecked()) {
                check(sub);
            }
        };
        show(new SubscriptionDialog(this, sub.getName(), sub.getUrl(), sub.isLive(), sub.getEpg(), callback));
    }

    /** Makes sub current; a VOD subscription is read first to learn whether it is a repo. */
    public void check(final Subscription sub) {
        // Live subscriptions are never indexed; they become current at once.
        if (sub.isLive()) {
            makeCurrent(sub);
            return;
        }
        io.execute(() -> {
            try {
                SourceApi.Index index = SourceApi.index(sub.getUrl());
                main.post(() -> onIndex(sub, index));
            } catch (Exception e) {
                // Any failure only shows a message; nothing is marked or saved.
                main.post(() -> ToastUtils.showShort("订阅读取失败：" + sub.getName()));
            }
        });
    }

    private void onIndex(Subscription sub, SourceApi.Index index) {
        if (isFinishing()) return;
        // Houses take precedence over lines; an index with neither is a plain config and is used
        // as it is.
        if (index.houses != null && !index.houses.isEmpty()) {
            sub.setMultiRepo(true).setRepo(false);
            // The repo flags set here are saved by makeCurrent only after a line is chosen.
            chooseHouse(sub, index.houses);
        } else if (index.urls != null && !index.urls.isEmpty()) {
            sub.setRepo(true).setMultiRepo(false);
            chooseLine(sub, null, index.urls);
        } else {
            sub.setRepo(false).setMultiRepo(false);
            makeCurrent(sub);
        }
    }

    private void chooseHouse(final Subscription sub, final List<SourceApi.Entry> houses) {
        SourceListener listener = (position, name) -> {
            final SourceApi.Entry house = houses.get(position);
            // The chosen house's own index is read on the I/O thread, and its lines are offered
            // next.
            io.execute(() -> {
                try {
                    SourceApi.Index index = SourceApi.index(house.url);
                    main.post(() -> {
                        // A house with no lines stops here, and the subscription does not change.
                        if (index.urls == null || index.urls.isEmpty()) {
                            ToastUtils.showShort("该仓库没有线路：" + house.name);
                        } else {
                            chooseLine(sub, house, index.urls);
                        }
                    });
                } catch (Exception e) {
                    main.post(() -> ToastUtils.showShort("仓库读取失败：" + house.name));
                }
            });
        };
        show(new ChooseSourceDialog(this, names(houses), "选择仓库", sub.getName(),
                sub.getSelectedHouseName(), listener, noChoice()));
    }

    private void chooseLine(final Subscription sub, final SourceApi.Entry house, final List<SourceApi.Entry> lines) {
        SourceListener listener = (position, name) -> {
            SourceApi.Entry line = lines.get(position);
            if (house != null) {
                // The house is recorded only for a multi-repo; a single repo passes null.
                sub.setSelectedHouseName(house.name).setSelectedHouseUrl(house.url);
            }
            sub.setSelectedLineName(line.name).setSelectedLineUrl(line.url);
            makeCurrent(sub);
        };
        show(new ChooseSourceDialog(this, names(lines), "选择线路", house != null ? house.name : sub.getName(),
                sub.getSelectedLineName(), listener, noChoice()));
    }

    /**
     * Closing a chooser without picking shows that the subscription was not switched.
     */
    private static DismissAction noChoice() {
        return () -> ToastUtils.showShort("未选择线路，订阅未切换");
    }

    private static ArrayList<String> names(List<SourceApi.Entry> entries) {
        ArrayList<String> names = new ArrayList<>();
        for (SourceApi.Entry entry : entries) {
            names.add(entry.name);
        }
        return names;
    }

    /** Checks sub alone among its type, stores its URL as the current one and reloads from it. */
    public void makeCurrent(Subscription sub) {
        // Only subscriptions of the same type are touched: sub is checked and every other one of
        // its type is unchecked.
        for (Subscription s : subscriptions) {
            if (s.getType() == sub.getType()) {
                s.setChecked(s == sub);
            }
        }
        SubscriptionStore.save(subscriptions);
        // getEffectiveUrl, not getUrl, is stored, so the chosen line's URL can take the place of
        // the subscription's own.
        String url = sub.getEffectiveUrl();
        if (sub.isLive()) {
            Hawk.put("live_url", url);
            // The new live URL overrides an earlier clear of the live setting.
            Hawk.put("live_url_user_cleared", Boolean.FALSE);
            SubscriptionStore.applyLive(sub, true);
            EventBus.getDefault().post(new AppEvent(16));
        } else {
            Hawk.put("api_url", url);
            // The config is reloaded from the new api_url before the change event is posted.
            ApiConfig.get().reload();
            // The home page reloads its categories from the new config.
            EventBus.getDefault().post(new ConfigChangedEvent(1));
        }
        refresh();
        String label = sub.getSelectionLabel();
        ToastUtils.showShort("已切换订阅：" + sub.getName() + (label.isEmpty() ? "" : "·" + label));
    }

    public void refresh() {
        shown.clear();
        shown.addAll(SubscriptionStore.ofType(currentType, subscriptions));
        ArrayList<String> rows = new ArrayList<>();
        for (Subscription sub : shown) {
            String label = sub.getSelectionLabel();
            // A row reads "✓ name · label" with the URL below; the tick and the label are left out
            // when absent.
            rows.add((sub.isChecked() ? "✓ " : "") + sub.getName() + (label.isEmpty() ? "" : " · " + label)
                    + "\n" + sub.getUrl());
        }
        adapter.clear();
        adapter.addAll(rows);
        // The empty view is shown only when the current tab has no subscriptions.
        findViewById(R.id.empty).setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void show(BasePopupView popup) {
        popup.show();
    }

    @Override
    protected void onDestroy() {
        io.shutdownNow();
        super.onDestroy();
    }
}
