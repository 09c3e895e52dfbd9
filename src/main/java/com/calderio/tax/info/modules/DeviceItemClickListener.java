package com.calderio.tax.info.modules;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class DeviceItemClickListener
  implements AdapterView.OnItemClickListener
{
  final DeviceListActivity deviceListActivity;

  DeviceItemClickListener(DeviceListActivity paramDeviceListActivity)
  {
    this.deviceListActivity = paramDeviceListActivity;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Discovery is stopped before the activity closes with the chosen device.
    deviceListActivity.bluetoothAdapter.cancelDiscovery();

    String str1 = ((TextView)paramView).getText().toString();
    // The "none paired" row holds no address.
    if (str1.length() < 17)
      return;

    // the device address is the last 17 characters of the item text
    String str2 = str1.substring(-17 + str1.length());
    Intent localIntent = new Intent();
    localIntent.putExtra(DeviceListActivity.DEVICE_ADDRESS_EXTRA, str2);
    // -1 is RESULT_OK.
    deviceListActivity.setResult(-1, localIntent);
    deviceListActivity.finish();
  }
}
