/*
 * Runnable that holds its thread for the splash delay and then posts message 0 to the home
 * screen's uiHandler, so the screen change happens on that handler's thread.
 */
package com.calderio.tax.main;

/**
 * Splash timer: waits while the splash shows, then sends message 0 (open login) to the screen's
 * handler.
 */
final class SplashTimer implements Runnable {
	final CStockHome activity;

	SplashTimer(CStockHome activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// Blocks the calling thread for two seconds; if interrupted the message is still sent,
			// only earlier.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.uiHandler.sendEmptyMessage(0);
	}
}
