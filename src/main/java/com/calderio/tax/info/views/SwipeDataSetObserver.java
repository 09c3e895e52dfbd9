/*
 * When adapter data changes, notifies the list view first and then its touch handler.
 */
package com.calderio.tax.info.views;

import android.database.DataSetObserver;

final class SwipeDataSetObserver extends DataSetObserver {

	final SwipeListView listView;

	SwipeDataSetObserver(SwipeListView swipeListView) {
		this.listView = swipeListView;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		this.listView.onDataSetChanged();
		this.listView.touchHandler.onDataSetChanged();
	}
}
