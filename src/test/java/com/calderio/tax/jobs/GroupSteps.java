/*
 * Opens the groups tab for the group tests. The tab button and the list each get three frames of
 * layout, so the list's children exist before callers read them.
 */
package com.calderio.tax.jobs;

import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.views.VRefreshListView;

/** Steps the group tests share: the groups tab. */
final class GroupSteps {
    private GroupSteps() {
    }

    /** Taps the groups tab of the home screen and returns its list, laid out. */
    static VRefreshListView groupsTab(MHome home) {
        home.findViewById(R.id.btn_group).performClick();
        AppHost.frames(home.findViewById(R.id.btn_group), 3);
        VRefreshListView list = (VRefreshListView) home.findViewById(R.id.grouplw);
        AppHost.frames(list, 3);
        return list;
    }
}
