/*
 * Hand-written view binding for the main screen: inflate builds activity_main with no parent. The
 * constructor looks up the bottom bar and the ViewPager2 once, and MainNavListener and
 * MainPageCallback reach them through these fields.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.github.tvbox.osc.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** ViewBinding of MainActivity (activity_main): the root, the floating bottom bar and the page pager. */
public final class MainBinding implements ViewBinding {
    public final FrameLayout root;
    public final BottomNavigationView navView;
    public final ViewPager2 viewPager;

    /**
     * The constructor is private, so instances come only from inflate.
     */
    private MainBinding(FrameLayout root) {
        this.root = root;
        navView = root.findViewById(R.id.nav_view);
        viewPager = root.findViewById(R.id.view_pager);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        return new MainBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
