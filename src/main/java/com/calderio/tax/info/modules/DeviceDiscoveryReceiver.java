package com.calderio.tax.info.modules;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeviceDiscoveryReceiver extends BroadcastReceiver
{
  final DeviceListActivity deviceListActivity;

  DeviceDiscoveryReceiver(DeviceListActivity deviceListActivity)
  {
    this.deviceListActivity = deviceListActivity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      // Paired devices are left out. Entries are name, newline, address, which is the layout
      // DeviceItemClickListener cuts from, and a null name shows as "null".
      if (device.getBondState() != BluetoothDevice.BOND_BONDED)
        this.deviceListActivity.newDevicesAdapter.add(String.valueOf(device.getName()) + "\n" + device.getAddress());
    }else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
      intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
      intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
    }
  }
}
