// Stand-in for de.tavendo.autobahn.WebSocket (Autobahn|Android WebSocket client), not served by any
// registry: only the handler interface with the five callbacks the app implements.
package de.tavendo.autobahn;

public interface WebSocket {

	interface ConnectionHandler {
		void onOpen();

		void onClose(int code, String reason);

		void onTextMessage(String payload);

		void onRawTextMessage(byte[] payload);

		void onBinaryMessage(byte[] payload);
	}
}
