/*
 * Holds the four text views of one invoice row so InvoiceListAdapter can reuse them without
 * repeating findViewById.
 */
package com.calderio.tax.info.modules;

import android.widget.TextView;

final class InvoiceViewHolder {
	TextView projectView;
	TextView unitPriceView;
	TextView numView;
	TextView amountView;
}
