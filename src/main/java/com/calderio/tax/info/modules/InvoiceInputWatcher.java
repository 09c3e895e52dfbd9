package com.calderio.tax.info.modules;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

final class InvoiceInputWatcher implements TextWatcher {
	InvoiceInputWatcher(BluetoothChat bluetoothChat) {
		this.bluetoothChat = bluetoothChat;
	}
	final BluetoothChat bluetoothChat;
	/**
	 * Each typed line "project price count" adds one invoice row once a space follows the count, so
	 * a count may have several digits. The input is then cleared.
	 */
	public final void afterTextChanged(Editable s) {
		String info = bluetoothChat.invoiceInput.getText().toString();  
		Toast.makeText(bluetoothChat, info, Toast.LENGTH_SHORT).show();
		// Consecutive spaces produce empty tokens, and those still count toward the three items.
		String [] items = info.split(" ");
		if (items.length >= 3 && items[2].matches("\\d+") && info.endsWith(" ")) {
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("project", items[0]);
			map.put("unit_price", BluetoothChat.parsePrice(items[1]));
			map.put("num", items[2]);
			// items[2] is a whole number. For example, a price of 2.5 and a count of 4 give an
			// amount of 10.0.
			map.put("amount", BluetoothChat.parsePrice(items[1])*Double.valueOf(items[2]));
			BluetoothChat.invoiceItems.add(map);
			// A fresh adapter is built so the list redraws from BluetoothChat.invoiceItems.
			bluetoothChat.invoiceListView.setAdapter(new InvoiceListAdapter(
					bluetoothChat));
			BluetoothChat.onInvoiceItemAdded();
			// Clearing the text runs this watcher again. The empty text splits into one item, so
			// nothing more is added.
			bluetoothChat.invoiceInput.setText("");
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,  
            int after) {  	  
    }

	public final void onTextChanged(CharSequence s, int start, int before,  
            int count) {  

    }
}
