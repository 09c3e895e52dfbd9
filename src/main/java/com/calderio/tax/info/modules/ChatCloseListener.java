/*
 * Click handler that closes the ChatActivity it was built with by calling finish on it, whichever
 * view was clicked.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ChatCloseListener implements View.OnClickListener {
	ChatCloseListener(ChatActivity c) {
		this.chatActivity = c;
	}
	final ChatActivity chatActivity;

	public final void onClick(View v) {
		chatActivity.finish();
	}
}
