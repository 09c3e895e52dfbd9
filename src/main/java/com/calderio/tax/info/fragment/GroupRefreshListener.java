/*
 * Relays each pull-to-refresh on the group list to GroupFragment.refreshGroupList, which ends the
 * refresh.
 */
package com.calderio.tax.info.fragment;

import com.calderio.tax.ctrl.RefreshListener;

final class GroupRefreshListener implements RefreshListener {

	final GroupFragment fragment;
	GroupRefreshListener(GroupFragment f){
		fragment = f;
	}
	
	@Override
	public final void onRefresh() {
			fragment.refreshGroupList();
	}

}
