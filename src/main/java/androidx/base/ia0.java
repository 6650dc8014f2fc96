package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.github.tvbox.osc.R;
import com.google.android.material.tabs.TabLayout;

/** ViewBinding of the home page (fragment_home): category tabs, the "more" button, a message, the category pager e. */
public final class ia0 implements ViewBinding {
    public final View a;
    public final TabLayout b;
    public final TextView c;
    public final TextView d;
    public final ViewPager2 e;

    private ia0(View root) {
        a = root;
        b = root.findViewById(R.id.tabs);
        c = root.findViewById(R.id.more);
        d = root.findViewById(R.id.message);
        e = root.findViewById(R.id.pager);
    }

    public static ia0 inflate(LayoutInflater inflater, ViewGroup parent) {
        return new ia0(inflater.inflate(R.layout.fragment_home, parent, false));
    }

    @Override
    public View getRoot() {
        return a;
    }
}
