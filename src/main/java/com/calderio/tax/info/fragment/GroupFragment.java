/*
 * Chat-group tab. loadGroupList, run on resume and each time the fragment is shown, builds a
 * GroupAdapter over ImApp's chat groups. It installs that adapter on the pull-to-refresh list,
 * with GroupRefreshListener for refreshes and this fragment as the item-click handler. Tapping a
 * row opens ChatActivity with that group. The GestureDetector callbacks do nothing and return
 * false.
 */
package com.calderio.tax.info.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calderio.tax.ImApp;
import com.calderio.tax.adapter.GroupAdapter;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.views.VRefreshListView;

public final class GroupFragment extends BaseFragment implements GestureDetector.OnGestureListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private GroupAdapter groupAdapter;
	private VRefreshListView refreshListView;
	
	public boolean hidden;
	
	private void loadGroupList()
	{	
			// With no chat-group list, nothing is installed and any earlier adapter stays in
			// place; otherwise each call builds a new adapter.
			if(((ImApp) getActivity().getApplication()).getChatGroups()!=null){
				groupAdapter = new GroupAdapter(getActivity(), ((ImApp) getActivity().getApplication()).getChatGroups());
				refreshListView.setRefreshAdapter(groupAdapter);
				refreshListView.setOnRefreshListener(new GroupRefreshListener(this));
				refreshListView.setOnItemClickListener(this);
			}
	}

	/**
	 * The adapter is notified only once loadGroupList has set it. This call reloads nothing.
	 */
	public final void refreshGroupList() {
		
		if (refreshListView != null){
				if (groupAdapter != null)
					groupAdapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
		}
		
	}
	
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
		return inflater.inflate(R.layout.group_fragment, container, false);
	}
	
	@Override
	public final void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		// The hidden flag lets onResume skip reloading while the fragment is hidden.
		hidden = isHidden;
		if(!isHidden)
		loadGroupList();
	}
	
	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Set here so that onResume, which runs later, finds the list when it calls loadGroupList.
		refreshListView = (VRefreshListView) findView(R.id.grouplw);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		if(!hidden)
		loadGroupList();
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    	Intent intent = new Intent(getActivity(), ChatActivity.class);	 
				// 列表首项为下拉刷新头部，位置需减一
				Groups groups = (Groups) ((ImApp) getActivity().getApplication()).getChatGroups().get(position - 1);
				Bundle bundle = new Bundle();
				// Pairs the "groups" parcel with "isFlag" = "group", where the friend lists send
				// "friends" and "friend".
				bundle.putParcelable("groups", groups);
				bundle.putString("isFlag", "group");
				intent.putExtras(bundle);
				
				startActivity(intent);
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
		
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
