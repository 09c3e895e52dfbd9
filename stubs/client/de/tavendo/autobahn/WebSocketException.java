// Stand-in for de.tavendo.autobahn.WebSocketException (Autobahn|Android WebSocket client), not
// served by any registry.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}
}
