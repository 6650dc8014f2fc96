/*
 * Supplies the main ViewPager2's two fragments: a new HomeFragment at position 0, a new
 * CollectFragment at any other position, and a count fixed at 2.
 */
package androidx.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.github.tvbox.osc.ui.fragment.CollectFragment;

/** The pages of the main screen: 0 the home page, 1 the collect page. */
public final class MainPagerAdapter extends FragmentStateAdapter {
    public MainPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        // A new fragment is returned on each call; FragmentStateAdapter keeps and restores them.
        return position == 0 ? new HomeFragment() : new CollectFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
