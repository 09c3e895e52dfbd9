/*
 * Caches the icon, name and signature views of one group row.
 */
package com.calderio.tax.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupHolder {
	ImageView iconView;
	TextView nameView;
	TextView signView;
}
