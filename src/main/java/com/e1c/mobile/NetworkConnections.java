/*
 * Wraps a TCP printer connection. connect blocks until the host and port answer; any IOException
 * is printed and returns false.
 */
package com.e1c.mobile;

import java.io.IOException;
import java.net.Socket;

public final class NetworkConnections {
	/**
	 * A printer reached over TCP.
	 */
	public static final class NetworkConnection extends SocketConnection {
		public Socket socket;
		public String host;
		public int port;

		public boolean connect() {
			try {
				socket = new Socket(host, port);
				return opened(socket, socket.getInputStream(), socket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
