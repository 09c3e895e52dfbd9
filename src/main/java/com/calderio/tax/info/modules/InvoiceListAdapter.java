/*
 * List adapter that shows the shared static BluetoothChat.invoiceItems list, one row per map,
 * filling the project, unit price, count and amount text views. Row views are inflated once and
 * then reused, with their InvoiceViewHolder kept in the view tag. The list is read again on every
 * getCount and getView call, so rows reflect whatever the list holds when the view is next laid
 * out.
 */
package com.calderio.tax.info.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calderio.tax.info.R;

import java.util.HashMap;

final class InvoiceListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public InvoiceListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
		return BluetoothChat.invoiceItems.size();
	}

	/**
	 * Returns the position itself rather than the row's map, so any caller of getItem receives an
	 * Integer.
	 */
	public final Object getItem(int i) {
		return i;
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int i, View v, ViewGroup g) {
		InvoiceViewHolder holder = null;
		// A null v means no row is available for reuse; otherwise the holder saved in its tag
		// skips the findViewById lookups.
		if (v == null) {
			v = inflater.inflate(R.layout.invoice_list_item, null);
			holder = new InvoiceViewHolder();
			holder.projectView = (TextView) v
					.findViewById(R.id.invoice_list_item_project);
			holder.unitPriceView = (TextView) v
					.findViewById(R.id.invoice_list_item_unit);
			holder.numView = (TextView) v.findViewById(R.id.invoice_num);
			holder.amountView = (TextView) v
					.findViewById(R.id.invoice_list_item_amount);
			v.setTag(holder);
		} else {
			holder = (InvoiceViewHolder) v.getTag();
		}
		// Each entry must be a HashMap, or the cast fails; a missing key is shown as the text
		// "null" by both the concatenation and String.valueOf.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) BluetoothChat.invoiceItems
				.get(i);
		holder.projectView.setText("" + map.get("project"));
		holder.unitPriceView.setText(String.valueOf(map.get("unit_price")));
		holder.numView.setText(String.valueOf(map.get("num")));
		holder.amountView.setText("" + map.get("amount"));
		return v;
	}
}
