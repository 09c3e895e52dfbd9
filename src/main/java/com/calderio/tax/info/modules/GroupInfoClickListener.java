/*
 * Click handler that opens MGroupInfo for the current chat, attaching the group and current user
 * as extras only when each is non-null.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

final class GroupInfoClickListener implements View.OnClickListener {
	GroupInfoClickListener(ChatActivity c) {
		this.chatActivity = c;
	}
	final ChatActivity chatActivity;
	public final void onClick(View v) {
		Intent groupInfoIntent = new Intent(chatActivity, MGroupInfo.class);
		if (chatActivity.group != null) {
			groupInfoIntent.putExtra("group", chatActivity.group);
		}
		if (chatActivity.currentUser2 != null) {
			groupInfoIntent.putExtra("user", chatActivity.currentUser2);
		}
		// As with the friend screen, CLEAR_TOP returns to an MGroupInfo already in the task;
		// unlike it, this one is started without asking for a result.
		groupInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		chatActivity.startActivity(groupInfoIntent);
	}
}
