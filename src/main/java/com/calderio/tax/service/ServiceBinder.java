package com.calderio.tax.service;

import android.os.Binder;

/**
 * Carries the ImWebSocketService instance to whoever holds this binder.
 */
public final class ServiceBinder extends Binder {
	final ImWebSocketService service;

	public ServiceBinder(ImWebSocketService webSocketService) {
		service = webSocketService;
	} 
}
