/*
 * Returns the tapped Bluetooth device to whoever started DeviceListActivity. Rows read name,
 * newline, address, as DeviceDiscoveryReceiver builds them, so the last 17 characters, such as
 * 00:11:22:33:44:55, are the address. The address goes back under DEVICE_ADDRESS_EXTRA with
 * RESULT_OK, and the list closes.
 */
package com.calderio.tax.info.modules;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class DeviceItemClickListener
  implements AdapterView.OnItemClickListener
{
  final DeviceListActivity deviceListActivity;

  DeviceItemClickListener(DeviceListActivity deviceListActivity)
  {
    this.deviceListActivity = deviceListActivity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Discovery stops on every tap, even on a row without an address.
    deviceListActivity.bluetoothAdapter.cancelDiscovery();

    String itemText = ((TextView)view).getText().toString();
    // The "none paired" row holds no address.
    if (itemText.length() < 17)
      return;

    // the device address is the last 17 characters of the item text
    String address = itemText.substring(itemText.length() - 17);
    Intent intent = new Intent();
    intent.putExtra(DeviceListActivity.DEVICE_ADDRESS_EXTRA, address);
    deviceListActivity.setResult(Activity.RESULT_OK, intent);
    deviceListActivity.finish();
  }
}
