/*
 * Finds the main screen's tab strip and pager in the activity's layout; it must be built after
 * setContentView, as MainActivity does.
 */
package com.caltara.ora.main;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.caltara.ora.R;

public class MainViewHolder {
    public final TabLayout tlTabs;
    public final ViewPager vpPager;

    public MainViewHolder(Activity activity) {
        tlTabs = (TabLayout) activity.findViewById(R.id.am_tl_tabs);
        vpPager = (ViewPager) activity.findViewById(R.id.am_vp_pager);
    }
}
