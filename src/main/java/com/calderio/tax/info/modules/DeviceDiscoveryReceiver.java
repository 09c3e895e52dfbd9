package com.calderio.tax.info.modules;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeviceDiscoveryReceiver extends BroadcastReceiver
{
  final DeviceListActivity deviceListActivity;

  DeviceDiscoveryReceiver(DeviceListActivity paramDeviceListActivity)
  {
    this.deviceListActivity = paramDeviceListActivity;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    if ("android.bluetooth.device.action.FOUND".equals(str)) {
      BluetoothDevice localBluetoothDevice = (BluetoothDevice)paramIntent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      // 12 is BOND_BONDED, so paired devices are left out. Entries are name, newline, address,
      // which is the layout DeviceItemClickListener cuts from, and a null name shows as "null".
      if (localBluetoothDevice.getBondState() != 12)
        this.deviceListActivity.newDevicesAdapter.add(String.valueOf(localBluetoothDevice.getName()) + "\n" + localBluetoothDevice.getAddress());
    }else if("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(str)){
      paramIntent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", 10);
      paramIntent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", 10);
    }
  }
}
