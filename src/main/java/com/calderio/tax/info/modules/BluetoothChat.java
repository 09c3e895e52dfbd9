/*
 * Drives a Bluetooth serial link from an Activity. onActivityResult starts a background thread
 * that connects to the chosen device and then blocks reading it, while sendMessage writes from the
 * caller's thread. Both threads share the volatile socket field; closeSocket swaps it to null
 * before closing, so a reader whose socket was replaced can tell and stays silent. Every status,
 * byte count and error goes through the handler as a numbered message instead of touching views
 * from the reading thread.
 */
package com.calderio.tax.info.modules;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.info.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth invoice screen: typed invoice lines fill the invoice list, and text goes to the device
 * picked in DeviceListActivity over an RFCOMM (serial port profile) link. The link reports to
 * ChatHandler: 1 state (arg1 0/1 not connected, 2 connecting, 3 connected), 2 read (arg1 bytes),
 * 3 write, 4 device name ("device_name"), 5 toast ("toast").
 */
public class BluetoothChat extends Activity {

	private static final UUID SERIAL_PORT_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Static, so invoice lines outlive this Activity instance and are shared by every instance.
	 */
	static List invoiceItems = new ArrayList();

	EditText invoiceInput;
	ListView invoiceListView;
	TextView titleView;
	String connectedDeviceName;
	ArrayAdapter<String> messageList;

	private final Handler handler = new ChatHandler(this);
	private volatile BluetoothSocket socket;

	/** Price of an invoice line; 0 when the text is no number. */
	static double parsePrice(String price) {
		try {
			return Double.parseDouble(price);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Called after a line is added; the rebuilt adapter already shows it. */
	static void onInvoiceItemAdded() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_chat);
		titleView = (TextView) findViewById(R.id.bt_title);
		titleView.setText(R.string.title_not_connected);
		messageList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.bt_messages)).setAdapter(messageList);
		((EditText) findViewById(R.id.bt_edit_out))
				.setOnEditorActionListener(new ChatEditorActionListener(this));
		invoiceInput = (EditText) findViewById(R.id.bt_invoice_input);
		invoiceInput.addTextChangedListener(new InvoiceInputWatcher(this));
		invoiceListView = (ListView) findViewById(R.id.bt_invoice_list);
		invoiceListView.setAdapter(new InvoiceListAdapter(this));
		findViewById(R.id.bt_connect).setOnClickListener(new DeviceListOpenListener(this));
		findViewById(R.id.bt_finish).setOnClickListener(new ChatFinishListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the device picker's result; a cancelled pick does nothing.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String address = data.getStringExtra(DeviceListActivity.DEVICE_ADDRESS_EXTRA);
			final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(address);
			// connect blocks first on connecting and then on reads, so it runs off the main
			// thread.
			new Thread() {
				@Override
				public void run() {
					connect(device);
				}
			}.start();
		}
	}

	/** Connects to the device, then passes what it sends to the handler until the link breaks. */
	void connect(BluetoothDevice device) {
		// Closing the earlier socket first makes its reading thread fail. Since socket no longer
		// equals that thread's own socket, it ends without a report.
		closeSocket();
		// A state message with arg1 2 lets the title show connecting.
		handler.obtainMessage(1, 2, -1).sendToTarget();
		BluetoothSocket s;
		try {
			// Discovery is cancelled first, since an ongoing discovery slows the connection.
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			s = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			s.connect();
		} catch (IOException e) {
			report("无法连接设备");
			return;
		}
		// The socket is published only after connect succeeds, so sendMessage never writes to an
		// unconnected socket.
		socket = s;
		Message name = handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		name.setData(bundle);
		handler.sendMessage(name);
		handler.obtainMessage(1, 3, -1).sendToTarget();
		try {
			InputStream in = s.getInputStream();
			while (true) {
				// A new buffer is made for each read because the handler keeps the array until the
				// main thread handles it; reusing one could overwrite bytes not yet shown.
				byte[] buffer = new byte[1024];
				int bytes = in.read(buffer);
				// End of stream is treated like a read failure.
				if (bytes < 0) {
					throw new IOException("closed");
				}
				handler.obtainMessage(2, bytes, -1, buffer).sendToTarget();
			}
		} catch (IOException e) {
			// Only the thread that still owns the current socket reports the loss. A socket closed
			// by closeSocket, for a newer link or in onDestroy, ends quietly.
			if (socket == s) {
				closeSocket();
				report("设备连接已断开");
			}
		}
	}

	/** Writes the text to the connected device and lists it as sent. */
	void sendMessage(String text) {
		// Without a link, only a toast and a not-connected state are sent.
		if (socket == null) {
			report("未连接设备");
			return;
		}
		if (text.length() > 0) {
			// getBytes uses the platform default charset.
			byte[] bytes = text.getBytes();
			try {
				socket.getOutputStream().write(bytes);
				handler.obtainMessage(3, -1, -1, bytes).sendToTarget();
			} catch (IOException e) {
				closeSocket();
				report("设备连接已断开");
			}
		}
	}

	/**
	 * Sends a toast, then a state message with arg1 0 so the title returns to not connected.
	 */
	private void report(String toast) {
		Message msg = handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", toast);
		msg.setData(bundle);
		handler.sendMessage(msg);
		handler.obtainMessage(1, 0, -1).sendToTarget();
	}

	private void closeSocket() {
		// Reads the field once into a local, so a concurrent swap cannot make this close a
		// different socket or dereference null.
		BluetoothSocket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the socket ends the reading thread.
		closeSocket();
	}
}
