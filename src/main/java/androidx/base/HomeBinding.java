/*
 * Inflates fragment_home and looks up its four child views once, so callers read them as fields
 * instead of searching the tree again; getRoot hands back the inflated view, as ViewBinding
 * expects.
 */
package androidx.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.github.tvbox.osc.R;
import com.google.android.material.tabs.TabLayout;

/** ViewBinding of the home page (fragment_home): category tabs, the "more" button, a message, the category pager. */
public final class HomeBinding implements ViewBinding {
    public final View root;
    public final TabLayout tabs;
    public final TextView more;
    public final TextView message;
    public final ViewPager2 pager;

    private HomeBinding(View root) {
        this.root = root;
        // findViewById gives null for an id the layout lacks, so these fields rest on
        // fragment_home keeping all four ids.
        tabs = root.findViewById(R.id.tabs);
        more = root.findViewById(R.id.more);
        message = root.findViewById(R.id.message);
        pager = root.findViewById(R.id.pager);
    }

    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Passing false makes inflate return the layout's own root rather than parent, and leaves
        // attaching it to the caller.
        return new HomeBinding(inflater.inflate(R.layout.fragment_home, parent, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
