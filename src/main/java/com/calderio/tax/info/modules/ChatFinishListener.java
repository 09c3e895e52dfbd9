/*
 * Click handler that ends the BluetoothChat activity it was given by calling its finish method on
 * any click.
 */
package com.calderio.tax.info.modules;

import android.view.View;

final class ChatFinishListener implements View.OnClickListener {
	ChatFinishListener(BluetoothChat b) {
		this.bluetoothChat = b;
	}
	final BluetoothChat bluetoothChat;
	public final void onClick(View v) {
		bluetoothChat.finish();
	}
}
