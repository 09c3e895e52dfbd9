/*
 * Opens ChatActivity for a friend tapped in the grouped list. The friend is looked up in the
 * fragment's groupChildren by group index, which autoboxes to the Integer keys refreshGroups
 * stores, then by child index. The bundle carries "friends" (left out when null) and "isFlag" =
 * "friend", and returning false reports the click as not handled.
 */
package com.calderio.tax.info.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.modules.ChatActivity;

import java.util.ArrayList;

final class FriendChildClickListener implements ExpandableListView.OnChildClickListener{

	final FriendsFragment fragment;
	
	FriendChildClickListener(FriendsFragment f){
		fragment = f;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
					Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
					Friends friend = (Friends) ((ArrayList) fragment.groupChildren.get(groupPosition)).get(childPosition);
					Bundle bundle = new Bundle();
					if (friend != null) {
						bundle.putParcelable("friends", friend);
					}
					bundle.putString("isFlag", "friend");
					intent.putExtras(bundle);
					fragment.startActivity(intent);
		return false;
	}

}
