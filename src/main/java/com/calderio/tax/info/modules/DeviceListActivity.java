/*
 * Lists Bluetooth devices to pick from, starting with the bonded ones, each shown as the name and
 * address on two lines. The result is set to RESULT_CANCELED up front, so closing without a choice
 * reports a cancel. Both lists share one click listener, and one receiver is registered for both
 * found-device and discovery-finished broadcasts; both are defined in other classes. onDestroy
 * stops any running discovery and unregisters that receiver.
 */
package com.calderio.tax.info.modules;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calderio.tax.info.R;

import java.util.Iterator;
import java.util.Set;

public class DeviceListActivity extends Activity {

	/**
	 * Key under which the chosen device's address is passed back.
	 */
	public static String DEVICE_ADDRESS_EXTRA = "device_address";
	private ArrayAdapter pairedDevicesAdapter;
	ArrayAdapter newDevicesAdapter;
	BluetoothAdapter bluetoothAdapter;

	private AdapterView.OnItemClickListener deviceClickListener = new DeviceItemClickListener(
			this);

	private final BroadcastReceiver deviceReceiver = new DeviceDiscoveryReceiver(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setResult(Activity.RESULT_CANCELED);
		pairedDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(deviceReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(deviceReceiver, filter);
		// 得到默认的蓝牙适配器
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set pairedDevices = bluetoothAdapter.getBondedDevices();
		// With no bonded devices, one text row from R.string.none_paired is shown instead of a
		// device.
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			Iterator iterator = pairedDevices.iterator();
			while (iterator.hasNext()) {
				BluetoothDevice device = (BluetoothDevice) iterator.next();
				pairedDevicesAdapter.add(device.getName() + "\n"
						+ device.getAddress());
			}
		} else {
			String noDevices = getResources().getText(R.string.none_paired)
					.toString();
			pairedDevicesAdapter.add(noDevices);
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		// Unregistering here pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(deviceReceiver);
	}

}
