/*
 * Runs the friend search after each edit of the fragment's search box and switches between the
 * grouped list and a flat result list. The other two TextWatcher callbacks do nothing.
 */
package com.calderio.tax.info.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.network.PinyinInitials;

final class FriendSearchWatcher implements TextWatcher {

	final FriendsFragment fragment;
	FriendSearchWatcher(FriendsFragment f){
		fragment = f;
	}
	@Override
	public final void afterTextChanged(Editable s) {
		
		// Reads searchBox rather than s; both hold the same text because the watcher is attached
		// to searchBox.
		String key = fragment.searchBox.getText().toString();
		// A non-empty key queries with the key passed through PinyinInitials.initialsOf and
		// shows results in place of the grouped list. An empty key restores the grouped list.
		if(key.length()>0){
			// searchFriends fills friendsList before returning, so the count below reflects this
			// key.
			fragment.searchFriends(PinyinInitials.initialsOf(key));
		
			fragment.friendListView.setVisibility(View.GONE);
			
			if (fragment.resultListView != null) {
				fragment.resultListView
						.setOnItemClickListener(new FriendItemClickListener(fragment));
				// A fresh listener and adapter are set on every edit; the adapter reads
				// friendsList on each call.
				fragment.friendsAdapter = new FriendsAdapter(fragment);
				fragment.resultListView.setAdapter(fragment.friendsAdapter);
	
				// friendsList stays null when the first search's query throws, and then counts as
				// 0, which shows the empty view.
				int total = fragment.friendsList == null ? 0 : fragment.friendsList.size();
				if (total > 0) {
					fragment.emptyView.setVisibility(View.GONE);
					fragment.resultListView.setVisibility(View.VISIBLE);
				}else{
					fragment.emptyView.setVisibility(View.VISIBLE);
					fragment.resultListView.setVisibility(View.GONE);
				}
			}
		}else{
			fragment.friendListView.setVisibility(View.VISIBLE);
			fragment.resultListView.setVisibility(View.GONE);
			fragment.emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
