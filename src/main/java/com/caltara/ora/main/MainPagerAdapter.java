/*
 * Supplies the main screen's pages in MainTab order for a subscription flag that is cached at
 * construction and refreshed in notifyDataSetChanged. It also keeps a map from position to live
 * fragment, filled on instantiate and cleared on destroy, so MainActivity can reach the current
 * page.
 */
package com.caltara.ora.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.caltara.ora.User;
import com.caltara.ora.main.dashboard.DashboardFragment;
import com.caltara.ora.main.help.HelpFragment;
import com.caltara.ora.main.network.NetworkFragment;
import com.caltara.ora.main.oralinks.OraLinksFragment;
import com.caltara.ora.main.profile.ProfileFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private Map<Integer, Fragment> registeredTabs;
    /**
     * Cached so getCount and getItem use the same flag between refreshes.
     */
    private boolean hasActiveSubscription;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        this.registeredTabs = new HashMap<>();
        this.hasActiveSubscription = User.getUser().hasActiveSubscription();
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag must change before super, since super makes the pager query getCount and
        // getItem again.
        hasActiveSubscription = User.getUser().hasActiveSubscription();
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the ordered list: with a subscription position 0 is ORA_LINKS,
        // without one it is DASHBOARD.
        List<MainTab> mainTabs = MainTab.getOrderedTabs(hasActiveSubscription);

        MainTab tab = mainTabs.get(position);
        switch (tab) {
            case NETWORK:
                return new NetworkFragment();
            case ORA_LINKS:
                return new OraLinksFragment();
            case DASHBOARD:
                return new DashboardFragment();
            case PROFILE:
                return new ProfileFragment();
            case HELP:
                return new HelpFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return MainTab.getOrderedTabs(hasActiveSubscription).size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an existing fragment instead of calling getItem; recording
        // here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredTabs.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super, so the map never holds a destroyed page.
        registeredTabs.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredTab(int position) {
        return registeredTabs.get(position);
    }
}
