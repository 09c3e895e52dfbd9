/*
 * Adapts the refresh control's callback interface to the add-friend screen, keeping only a
 * reference to that screen.
 */
package com.calderio.tax.info.modules;

import com.calderio.tax.ctrl.RefreshListener;

/**
 * Pull-to-refresh callback. Each refresh calls the owner's refreshListView.
 */
final class AddFriendRefreshListener implements RefreshListener {
    final AddFriendAct owner;

    AddFriendRefreshListener(AddFriendAct owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {

        this.owner.refreshListView();
    }
}
