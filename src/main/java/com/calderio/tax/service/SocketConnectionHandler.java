/*
 * Receives the autobahn WebSocket callbacks for ImWebSocketService and updates its outage
 * timestamps. On open it resends the login message when needed and registers the service with
 * ImApp. On close it either broadcasts a timeout or shuts the service down, and non-empty text
 * frames go to handleTextMessage.
 */
package com.calderio.tax.service;

import android.content.Intent;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;

import de.tavendo.autobahn.WebSocket;

final class SocketConnectionHandler implements WebSocket.ConnectionHandler {
	final ImWebSocketService service;

	SocketConnectionHandler(ImWebSocketService service) {
		this.service = service;
	}

	@Override
	public final void onOpen() {
		// after a long outage, resend the login message
		if (service.disconnectedAt != null && AppConfig.loggedIn == true) {
			// disconnectedAt holds when the link first dropped; lost at 10000 and reopened at 17000
			// gives 7000, over 6000, so login is resent.
			service.reconnectedAt = System.currentTimeMillis();
			service.outageMillis = service.reconnectedAt - service.disconnectedAt;
			if (service.outageMillis > 6000 && service.reconnectEnabled == false) {
				if (!"".equals(service.loginMsg)) {
					service.connection.sendTextMessage(service.loginMsg);
				}
			}
			// Cleared so that the next onClose records a fresh drop time, since that time is set
			// only while null.
			service.disconnectedAt = null;
		}
		// With reconnectEnabled true the login is sent on every open, and the outage branch above
		// skips it, so exactly one copy goes out.
		if (!"".equals(service.loginMsg)) {
			if (service.reconnectEnabled == true) {
				service.connection.sendTextMessage(service.loginMsg);
			}
		}
		ImApp.getInstance().setWebSocketService(service);
	}	

	@Override
	public final void onClose(int code, String reason) {		
		// remember when the connection was first lost
		if (service.disconnectedAt == null && AppConfig.loggedIn == true) {
			service.disconnectedAt = System.currentTimeMillis();
		}

		// Any shutdownFlag other than 1 with reconnect enabled broadcasts a timeout; every other
		// case shuts the service down.
		if (service.shutdownFlag != 1 && service.reconnectEnabled == true) {
			Intent intent = new Intent();
			service.broadcastAction(intent, "com.calderio.timeout");
		} else {
			service.shutdown();
		}
	}
 
	@Override
	public final void onTextMessage(String msg) {
		if (!"".equals(msg)) {
			service.handleTextMessage(msg);
		}
	}

	@Override
	public final void onRawTextMessage(byte[] payload) {
	}

	@Override
	public final void onBinaryMessage(byte[] payload) {
	}
}
