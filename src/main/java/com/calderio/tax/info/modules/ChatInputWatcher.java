/*
 * Text watcher that keeps the ChatActivity send button enabled only while the watched input holds
 * at least one character.
 */
package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;

final class ChatInputWatcher implements TextWatcher {

	ChatInputWatcher(ChatActivity c) {
		this.chatActivity = c;
	}

	final ChatActivity chatActivity;

	/**
	 * This runs after every edit, so deleting the last character disables the button again, and
	 * typing the first one enables it.
	 */
	public final void afterTextChanged(Editable paramEditable) {
		if (paramEditable.length() > 0)
			chatActivity.sendButton.setEnabled(true);
		else
			chatActivity.sendButton.setEnabled(false);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
