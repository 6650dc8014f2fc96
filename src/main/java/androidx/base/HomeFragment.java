package androidx.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.api.SourceApi;
import com.github.tvbox.osc.bean.MovieSort;
import com.github.tvbox.osc.bean.SourceBean;
import com.github.tvbox.osc.bean.VodInfo;
import com.github.tvbox.osc.cache.VodHistory;
import com.github.tvbox.osc.ui.activity.DanmakuApiPushActivity;
import com.github.tvbox.osc.ui.activity.MovieFoldersActivity;
import com.github.tvbox.osc.ui.activity.OfficialChannelActivity;
import com.github.tvbox.osc.ui.activity.SubscriptionActivity;
import com.github.tvbox.osc.ui.activity.TvControlActivity;
import com.github.tvbox.osc.ui.activity.TvSyncActivity;
import com.github.tvbox.osc.ui.dialog.CopyrightDialog;
import com.github.tvbox.osc.ui.dialog.LastViewedDialog;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page (MainActivity page 0): the categories of the current source (ApiConfig), each a grid
 * page (GridFragment) in the pager binding.pager; a "more" list of the app's other screens; the last-viewed bar.
 */
public class HomeFragment extends Fragment implements NavClearanceAware {
    /** The categories last loaded and the config they came from, reused by loadSorts(true, …). */
    public static String cachedApiUrl;
    /**
     * Static, so a recreated fragment in the same process can show them without a new load.
     */
    public static SourceBean cachedSource;
    public static List<MovieSort.SortData> cachedSorts;

    public HomeBinding binding;
    public TabLayoutMediator tabs;
    /** Bumped by every reload, so a slower older load is dropped. */
    public int loadToken;

    public HomeBinding getBinding() {
        return binding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = HomeBinding.inflate(inflater, container);
        binding.more.setOnClickListener(this::showMore);
        EventBus.getDefault().register(this);
        // Only the first build offers the last-viewed bar; the intent extra decides whether the
        // cache may be used.
        loadSorts(requireActivity().getIntent().getBooleanExtra("use_cache", false), true);
        return binding.root;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView, so events never reach a destroyed view's
        // binding.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** The config changed (a subscription switch): load the new source's categories. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigChanged(ConfigChangedEvent event) {
        loadSorts(false, false);
    }

    /** Reloads the categories; useCache reuses the last ones of the same config; lastViewed then shows the last-viewed bar. */
    public void loadSorts(boolean useCache, boolean lastViewed) {
        // Bumped on the cache path too, so a thread still running from an earlier call is dropped.
        final int token = ++loadToken;
        final String apiUrl = Hawk.get("api_url", "");
        // cachedApiUrl starts null, so the first call always loads.
        if (useCache && apiUrl.equals(cachedApiUrl) && cachedSorts != null) {
            show(cachedSource, cachedSorts, lastViewed);
            return;
        }
        new Thread(() -> {
            SourceBean source = null;
            List<MovieSort.SortData> sorts = new ArrayList<>();
            try {
                source = ApiConfig.get().getHomeSource();
                if (source != null) {
                    sorts = SourceApi.categories(source);
                }
            } catch (Exception e) {
                // A failure leaves an empty list, so the no-source message shows.
                AppLog.e("HomeFragment", e);
            }
            final SourceBean home = source;
            final List<MovieSort.SortData> list = sorts;
            binding.root.post(() -> {
                // Results of a newer call or a detached fragment are dropped, and the cache keeps
                // its old values.
                if (token != loadToken || !isAdded()) {
                    return;
                }
                // An empty or failed result is cached too, so a later useCache call with the same
                // api_url shows it again.
                cachedApiUrl = apiUrl;
                cachedSource = home;
                cachedSorts = list;
                show(home, list, lastViewed);
            });
        }, "home-load").start();
    }

    public void show(SourceBean source, List<MovieSort.SortData> sorts, boolean lastViewed) {
        // Empty when there is no source or it gave no categories; the message text is set either
        // way.
        boolean empty = source == null || sorts.isEmpty();
        binding.message.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.message.setText(R.string.main_no_source);
        // With no source the key is empty, and the pager then has no pages to create.
        final String key = source == null ? "" : source.getKey();
        // A new adapter each time, with ids of this load, so no page of an older source is reused.
        final long base = (long) loadToken << 16;
        binding.pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return GridFragment.newInstance(key, sorts.get(position));
            }

            @Override
            public int getItemCount() {
                return sorts.size();
            }

            @Override
            public long getItemId(int position) {
                return base + position;
            }

            @Override
            public boolean containsItem(long itemId) {
                // Must agree with getItemId, so FragmentStateAdapter drops pages of an older base.
                // Example: token 3 and 5 categories give ids 196608 to 196612.
                return itemId >= base && itemId < base + sorts.size();
            }
        });
        if (tabs != null) {
            // The old mediator is detached first, so it stops following the pager before the new
            // one attaches.
            tabs.detach();
        }
        tabs = new TabLayoutMediator(binding.tabs, binding.pager, (tab, position) -> tab.setText(sorts.get(position).name));
        tabs.attach();
        VodInfo last = VodHistory.last();
        // Config changes pass false, so the bar only comes up on the first load.
        if (lastViewed && last != null) {
            BasePopupView bar = new LastViewedDialog(requireContext(), last);
            // Built directly rather than through the builder, so it gets default XPopup options.
            bar.popupInfo = new XPopup.Builder(requireContext()).popupInfo;
            bar.show();
        }
    }

    /** The "more" list: the app's screens that nothing else opens, then the copyright sheet and the DoH choice. */
    public void showMore(View anchor) {
        final Class<?>[] screens = {SubscriptionActivity.class, MovieFoldersActivity.class, TvControlActivity.class,
                TvSyncActivity.class, DanmakuApiPushActivity.class, OfficialChannelActivity.class};
        XPopup.Builder builder = new XPopup.Builder(requireContext());
        builder.popupInfo.atView = anchor;
        builder.asAttachList(new String[]{"订阅管理", "本地视频", "遥控电视", "同步到电视", "弹幕接口推送", "官方频道", "版权声明", "DoH 解析"}, (position, text) -> {
            if (position < screens.length) {
                startActivity(new Intent(requireContext(), screens[position]));
            } else if (position == screens.length) {
                BasePopupView dialog = new CopyrightDialog(requireContext());
                dialog.popupInfo = new XPopup.Builder(requireContext()).popupInfo;
                dialog.show();
            } else {
                DohChooser.show(requireContext());
            }
        }).show();
    }

    @Override
    public void onNavClearance(int clearancePx) {
        // The grids (GridFragment) keep their own lists clear; the home page has nothing at its bottom.
    }
}
