/*
 * Starts a search with the key held in AddFriendAct when the search button is clicked. With a null
 * or empty key the click does nothing at all. Otherwise it hides the keyboard, checks the network
 * and shows a progress dialog.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class SearchClickListener
        implements android.view.View.OnClickListener {
    final AddFriendAct owner;

    SearchClickListener(AddFriendAct addfriendact) {
        super();
        owner = addfriendact;
    }

    public final void onClick(View view) {
        if (owner.pendingKey != null && owner.pendingKey.length() > 0) {
            owner.hideKeyboard(owner.searchEdit);
            if (owner.isNetworkUnavailable())
                owner.showToast("网络异常，请检查网络是否畅通后再试！");
            else {
                owner.showProgress("查询中...", false);
                // addFlag picks the search kind: 1 searches for a user and 2 searches for a group.
                switch (owner.addFlag) {
                    case 1:
                        owner.searchInfo(owner.pendingKey);
                        break;
                    case 2:
                        owner.searchGroup(owner.pendingKey);
                        break;
                }
            }
        }
    }
}
