/*
 * Opens ChatActivity for a friend tapped in the search results, indexing friendsList by position,
 * the same order FriendsAdapter shows. Its bundle uses the same "friends" and "isFlag" = "friend"
 * keys as FriendChildClickListener, so ChatActivity gets identical extras from either list.
 */
package com.calderio.tax.info.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.modules.ChatActivity;

final class FriendItemClickListener implements AdapterView.OnItemClickListener{

	final FriendsFragment fragment;
	FriendItemClickListener(FriendsFragment f){
		fragment = f;
	}
				
	@Override
	public final void onItemClick(AdapterView<?> subParent, View view, int position,
			long id) {
		Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
		Friends friend = (Friends) fragment.friendsList.get(position);
		Bundle bundle = new Bundle();
		if (friend != null) {
			bundle.putParcelable("friends", friend);
		}
		bundle.putString("isFlag", "friend");
		intent.putExtras(bundle);
		fragment.startActivity(intent);
	}
}
