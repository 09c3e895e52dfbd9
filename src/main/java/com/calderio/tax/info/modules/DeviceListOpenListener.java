/*
 * Click handler that starts DeviceListActivity from BluetoothChat and asks for a result.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;

final class DeviceListOpenListener implements View.OnClickListener {
	DeviceListOpenListener(BluetoothChat bluetoothChat) {
		this.bluetoothChat = bluetoothChat;
	}
	final BluetoothChat bluetoothChat;
	public final void onClick(View v) {
		Intent intent = new Intent(bluetoothChat, DeviceListActivity.class);
		// The request code 1 comes back with the result, so the code receiving it must match on
		// that value.
		bluetoothChat.startActivityForResult(intent,
				1);
	}
}
