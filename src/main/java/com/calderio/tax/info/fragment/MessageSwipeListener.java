/*
 * Reacts to swipe and click events on RecentFragment's list of recent conversations. A swipe start
 * closes opened rows, and a multi-row dismiss removes those rows from the adapter. The other swipe
 * callbacks only log. A row click reads its Speaking item and marks the matching database records
 * read. It then reloads the recent list through the fragment and starts the activity chosen by the
 * item's type. It shares the fragment's listView and recentAdapter and reads
 * AppConfig.currentUserId.
 */
package com.calderio.tax.info.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MPopMsg;
import com.calderio.tax.info.modules.MValidation;
import com.calderio.tax.info.views.SwipeListener;

final class MessageSwipeListener extends SwipeListener {
	final RecentFragment owner;
	MessageSwipeListener(RecentFragment fragment){
		owner = fragment;
	}
	@Override
	public final void onSwipeStart(){
		// Runs at the start of every swipe, so a row left open by an earlier swipe is closed
		// before the next one moves.
		owner.listView.closeOpenedItems();
	}
	@Override
	public final void onSwipeProgress(int pos,float x){
		// This callback and the four after it only write their arguments to the debug log.
		Log.d("onMove", "pos----->:" + pos + "x------------>:" + x);
	}
	@Override
	public final void onItemSelectChanged(int pos,boolean selected){
		Log.d("onStartClose", "pos----->:" + pos + "right-------->"
				+ selected);
	}
	@Override
	public final void onItemChecked(int pos,boolean checked){
		Log.d("onOpened", "pos----->:" + pos + "   toRight---->:"
				+ checked);
	}
	@Override
	public final void onItemOpenChanged(int pos,boolean open){
		Log.d("onClosed", "pos----->:" + pos + "  fromRight------>:"
				+ open);
	}
	@Override
	public final void onItemDismissed(int pos,int direction,boolean action){
		Log.d("onStartOpen", "pos----->:" + pos + " action-->:" + direction
				+ "   right--->:" + action);
	}
	@Override
	public final void onItemsDismissed(int[] positions){
		// Positions are removed one at a time, in the order the array gives them.
		for (int pos : positions) {
			owner.recentAdapter.removeItem(pos);
		}
	}
	@Override
	public final void onItemClicked(int pos){
		// The cast expects every adapter item to be a Speaking; its type string then picks one of
		// three branches below.
		Speaking speaking = (Speaking) owner.recentAdapter.getItem(pos);
		
		if (speaking.getType().equals("popmsg")) {
			Intent intent = new Intent(owner.getActivity(), MPopMsg.class);
			// CLEAR_TOP brings an existing MPopMsg in the task to the front and finishes the
			// activities above it, instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// For "popmsg", markRecordsRead runs only when a current user id is set.
			if (AppConfig.currentUserId != null) {
				ImApp.getInstance().getDbHelper().markRecordsRead(0l,
						AppConfig.currentUserId, 0l,
						speaking.getType());
			}
			// loadRecent runs after markRecordsRead, so the reloaded list reflects the read mark.
			owner.loadRecent();
			owner.startActivity(intent);
		} else if (speaking.getType().equals("system")||speaking.getType().equals("addclassverifynotice")) {
			Intent intent = new Intent(owner.getActivity(), MValidation.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", speaking.getType());
			// Only the type is passed here; the friend, user and class ids are all zero, unlike
			// the other branches.
			ImApp.getInstance().getDbHelper().markRecordsRead(0l, 0l,
					0l, speaking.getType());
			owner.loadRecent();
			owner.startActivity(intent);
		} else {
			// Any type other than popmsg, system and addclassverifynotice opens the chat screen.
			// Only talk and grouptalk fill the bundle and mark records read, so any other type
			// starts ChatActivity with an empty bundle.
			Intent intent = new Intent(owner.getActivity(), ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			if (speaking.getType().equals("talk")) {
				bundle.putString("isFlag", "friend");
				// For talk, the friend record for the item's friend id goes in as a Parcelable
				// under "friends", and records for that friend and the current user are marked
				// read.
				bundle.putParcelable("friends",
						FriendInfo.GetFriends(speaking.getFriendid()));
				ImApp.getInstance().getDbHelper().markRecordsRead(speaking.getFriendid(),
						AppConfig.currentUserId, 0l, speaking.getType());
			}
			if (speaking.getType().equals("grouptalk")) {
				bundle.putString("isFlag", "group");
				// For grouptalk, the group record for the item's class id goes in under "groups",
				// and records for that class and the current user are marked read.
				bundle.putParcelable("groups",
						FriendInfo.GetGroups(speaking.getClassid()));
				ImApp.getInstance().getDbHelper().markRecordsRead(0l,
						AppConfig.currentUserId, speaking.getClassid(),
						speaking.getType());
			}
			// As in the other branches, the reload comes before startActivity.
			owner.loadRecent();
			intent.putExtras(bundle);
			owner.startActivity(intent);
		}
	}
}
