/*
 * Click handler that opens MmyInfo for the chat's friend, passing type "F", the friend id and the
 * icon id as extras, and waits for a result under request code 4.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

final class FriendInfoClickListener implements View.OnClickListener {
	FriendInfoClickListener(ChatActivity c) {
		this.chatActivity = c;
	}
	final ChatActivity chatActivity;
	public final void onClick(View v) {
		Intent myInfoIntent = new Intent(chatActivity, MmyInfo.class);
		long friendId = chatActivity.friend.getFriendid();
		myInfoIntent.putExtra("type", "F");
		myInfoIntent.putExtra("friendId", friendId);
		myInfoIntent.putExtra("iconid", chatActivity.friend.getIconid());
		// If MmyInfo is already in the task, CLEAR_TOP closes the activities above it rather than
		// adding a second copy.
		myInfoIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		chatActivity.startActivityForResult(myInfoIntent, 4);
	}

	
}
