package com.calderio.tax.info.fragment;

import com.calderio.tax.info.views.RefreshCallback;

final class GroupRefreshListener implements RefreshCallback {

	final GroupFragment fragment;
	GroupRefreshListener(GroupFragment f){
		fragment = f;
	}
	
	@Override
	public final void onRefresh() {
			fragment.refreshGroupList();
	}

}
