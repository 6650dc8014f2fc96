package androidx.base;

import androidx.viewpager2.widget.ViewPager2;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.MainActivity;

/** Keeps the bottom bar's checked item in step with the page shown (back changes the page alone). */
public final class MainPageCallback extends ViewPager2.OnPageChangeCallback {
    public final MainActivity activity;

    public MainPageCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions match MainPagerAdapter: 1 is collect, any other page home.
        activity.getBinding().navView.getMenu().findItem(position == 1 ? R.id.navigation_collect : R.id.navigation_home).setChecked(true);
    }
}
