/*
 * Keeps one group open: on each expansion, once the newly expanded group reports itself expanded,
 * every other index is collapsed. Until groupAdapter and friendListView are both set, the callback
 * does nothing.
 */
package com.calderio.tax.info.fragment;

import android.widget.ExpandableListView;

final class FriendGroupExpandListener implements ExpandableListView.OnGroupExpandListener{

	final FriendsFragment fragment;
	
	FriendGroupExpandListener(FriendsFragment f){
		fragment = f;
	}
	
	@Override
	public final void onGroupExpand(int expandPosition) {
		if(fragment.groupAdapter!=null && fragment.friendListView!=null){
			int GroupCount = fragment.groupAdapter.getGroupCount();
    		for(int i=0; i <GroupCount;i++){
		    	 if(expandPosition != i){
		    		 if(fragment.friendListView.isGroupExpanded(expandPosition)){
		    			 fragment.friendListView.collapseGroup(i); 
		    		 }
		    	 }
    		 }
		}
	}
}
