/*
 * Lists the main screen's tabs with their title string and icon resource ids. It also gives the
 * display order used both by the pager adapter and by the tab labels.
 */
package com.caltara.ora.main;

import com.caltara.ora.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum MainTab {
    NETWORK(R.string.network_title, R.mipmap.ic_tab_network),
    ORA_LINKS(R.string.links_title, R.mipmap.ic_tab_links),
    DASHBOARD(R.string.dashboard_title, R.mipmap.ic_tab_dashboard),
    PROFILE(R.string.profile_title, R.mipmap.ic_tab_profile),
    HELP(R.string.help_title, R.mipmap.ic_tab_help);

    public int titleId;
    public int iconId;

    MainTab(int titleId, int iconId) {
        this.titleId = titleId;
        this.iconId = iconId;
    }

    public static List<MainTab> getOrderedTabs(boolean withActiveSubscription) {
        // Display order differs from declaration order, because links come first. A fresh mutable
        // list is built on each call, so the removals below never affect another caller.
        List<MainTab> mainTabs = new ArrayList<>(Arrays.asList(ORA_LINKS, NETWORK, DASHBOARD, PROFILE, HELP));

        // Without a subscription both linked tabs are dropped, leaving DASHBOARD, PROFILE, HELP.
        if (!withActiveSubscription) {
            mainTabs.remove(NETWORK);
            mainTabs.remove(ORA_LINKS);
        }

        return mainTabs;
    }
}
