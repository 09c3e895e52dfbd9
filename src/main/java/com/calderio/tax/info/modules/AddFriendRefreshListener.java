package com.calderio.tax.info.modules;

import com.calderio.tax.info.views.RefreshCallback;

/**
 * Pull-to-refresh callback. Each refresh calls the owner's registerConnectivityReceiver.
 */
final class AddFriendRefreshListener implements RefreshCallback {
    final AddFriendAct owner;

    AddFriendRefreshListener(AddFriendAct owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {

        this.owner.registerConnectivityReceiver();
    }
}
