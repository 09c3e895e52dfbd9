/*
 * Key listener for ChatActivity that consumes the back key while the stored soft input mode is
 * SOFT_INPUT_STATE_VISIBLE or the face panel is shown, hiding the face layout and calling onExit
 * instead.
 */
package com.calderio.tax.info.modules;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

final class ChatKeyListener implements View.OnKeyListener {
	ChatKeyListener(ChatActivity c) {
		this.chatActivity = c;
	}
	final ChatActivity chatActivity;
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean stopEvent = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true stops the back press from reaching the activity; any other key, or
			// back with neither condition, returns false and is handled normally.
			if (chatActivity.windowParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					|| chatActivity.faceShown) {
				chatActivity.faceLayout.setVisibility(View.GONE);
				chatActivity.onExit();
				stopEvent = true;
			}
		}
		return stopEvent;
	}
}
