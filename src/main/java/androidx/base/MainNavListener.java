/*
 * Links MainActivity's window insets and bottom-bar taps to its layout and pager. On insets, the
 * bottom system-bar height is stored on the activity, the top is applied as padding, and the
 * activity re-lays out the bar. On item taps, the pager switches pages without animation, except
 * Live, which opens its own activity.
 */
package androidx.base;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.github.tvbox.osc.R;
import com.github.tvbox.osc.ui.activity.LiveActivity;
import com.github.tvbox.osc.ui.activity.MainActivity;
import com.google.android.material.navigation.NavigationBarView;

/** MainActivity's insets listener (the bar is lifted by the navigation bar) and its bottom-bar item listener. */
public final class MainNavListener implements OnApplyWindowInsetsListener, NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public MainNavListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        activity.navBarInset = bars.bottom;
        // Only the top padding changes; left, right and bottom keep their current values, and the
        // bottom inset goes to the activity instead.
        v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), v.getPaddingBottom());
        activity.updateBottomNavLayout();
        return insets;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navigation_live) {
            // Live is a screen of its own, not a page: the item stays unselected.
            activity.startActivity(new Intent(activity, LiveActivity.class));
            return false;
        }
        // Collect maps to page 1 and any other item to page 0; false turns off the scroll
        // animation, and returning true marks the item selected.
        activity.getBinding().viewPager.setCurrentItem(id == R.id.navigation_collect ? 1 : 0, false);
        return true;
    }
}
