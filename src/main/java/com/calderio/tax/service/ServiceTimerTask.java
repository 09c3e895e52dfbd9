package com.calderio.tax.service;

import java.util.TimerTask;

/**
 * Runs on the Timer thread; each tick asks the service for location updates.
 */
final class ServiceTimerTask extends TimerTask {
	final ImWebSocketService service;

	ServiceTimerTask(ImWebSocketService imService) {
		service = imService;
	}

	@Override
	public final void run() {
		service.requestLocationUpdates();
	}
}
