// Stand-in for de.tavendo.autobahn.WebSocketConnection (Autobahn|Android WebSocket client), not
// served by any registry. It hands the work on to org.java_websocket.client.WebSocketClient
// (Java-WebSocket) and posts every callback to the main Looper, as Autobahn does. A wss URI connects
// over TLS through the default SSLContext's socket factory with the HTTPS host-name check (Java-WebSocket's
// own handling of wss).
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {
	/** Close codes passed to onClose, as Autobahn numbers them. */
	public static final int CLOSE_NORMAL = 1;
	public static final int CLOSE_CANNOT_CONNECT = 2;
	public static final int CLOSE_CONNECTION_LOST = 3;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Client client;
	private URI uri;
	private WebSocket.ConnectionHandler handler;

	public void connect(String wsUri, WebSocket.ConnectionHandler wsHandler) throws WebSocketException {
		if (isConnected()) {
			throw new WebSocketException("already connected");
		}
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException("invalid WebSockets URI");
		}
		if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
			throw new WebSocketException("unsupported scheme for WebSockets URI");
		}
		handler = wsHandler;
		open();
	}

	/** Opens a new connection to the last URI given to connect; false if connected or none. */
	public boolean reconnect() {
		if (isConnected() || uri == null) {
			return false;
		}
		open();
		return true;
	}

	public boolean isConnected() {
		Client c = client;
		return c != null && c.isOpen();
	}

	public void sendTextMessage(String payload) {
		Client c = client;
		if (c != null && c.isOpen()) {
			c.send(payload);
		}
	}

	public void disconnect() {
		Client c = client;
		if (c != null) {
			c.close();
		}
	}

	private void open() {
		client = new Client(uri, handler);
		client.connect();
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}

	private final class Client extends WebSocketClient {
		private final WebSocket.ConnectionHandler h;
		private volatile boolean opened;

		Client(URI uri, WebSocket.ConnectionHandler h) {
			super(uri);
			this.h = h;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			opened = true;
			post(new Runnable() {
				public void run() {
					h.onOpen();
				}
			});
		}

		@Override
		public void onMessage(final String message) {
			post(new Runnable() {
				public void run() {
					h.onTextMessage(message);
				}
			});
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			final byte[] payload = new byte[bytes.remaining()];
			bytes.get(payload);
			post(new Runnable() {
				public void run() {
					h.onBinaryMessage(payload);
				}
			});
		}

		@Override
		public void onClose(int code, final String reason, boolean remote) {
			final int autobahnCode = !opened ? CLOSE_CANNOT_CONNECT : (remote ? CLOSE_CONNECTION_LOST : CLOSE_NORMAL);
			post(new Runnable() {
				public void run() {
					h.onClose(autobahnCode, reason);
				}
			});
		}

		@Override
		public void onError(Exception ex) {
			// Java-WebSocket calls onClose after an error; that reports it.
		}
	}
}
