/*
 * Dispatches messages for CStockHome: code 0 calls openLogin, which starts the login screen and
 * finishes the activity; other codes are ignored.
 */
package com.calderio.tax.main;

import android.os.Handler;
import android.os.Message;

final class StockHomeHandler extends Handler {
	final CStockHome activity;

	/**
	 * @param activity host activity
	 */
	StockHomeHandler(CStockHome activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0: {
				activity.openLogin();
				break;
			}			
			default: {
				break;
			}
		}
	}
}
