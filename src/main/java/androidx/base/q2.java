package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.github.tvbox.osc.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** ViewBinding of MainActivity (activity_main): the root, the floating bottom bar and the page pager. */
public final class q2 implements ViewBinding {
    public final FrameLayout a;
    public final BottomNavigationView b;
    public final ViewPager2 c;

    private q2(FrameLayout root) {
        a = root;
        b = root.findViewById(R.id.nav_view);
        c = root.findViewById(R.id.view_pager);
    }

    public static q2 inflate(LayoutInflater inflater) {
        return new q2((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public View getRoot() {
        return a;
    }
}
