package com.e1c.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class NetworkConnections {
	/**
	 * A printer reached over TCP. Without an open socket every call throws code 4.
	 */
	public static final class NetworkConnection implements StreamConnection {
		public Socket socket;
		public String host;
		public int port;

		public boolean connect() {
			try {
				socket = new Socket(host, port);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		public OutputStream openOutputStream() throws BluetoothException {
			try {
				return open().getOutputStream();
			} catch (IOException e) {
				throw new BluetoothException(e.getMessage(), 4);
			}
		}

		public InputStream openInputStream() throws BluetoothException {
			try {
				return open().getInputStream();
			} catch (IOException e) {
				throw new BluetoothException(e.getMessage(), 4);
			}
		}

		public void close() throws BluetoothException {
			try {
				open().close();
			} catch (IOException e) {
				throw new BluetoothException(e.getMessage(), 4);
			} finally {
				socket = null;
			}
		}

		private Socket open() throws BluetoothException {
			if (socket == null)
				throw new BluetoothException("No connection", 4);
			return socket;
		}
	}
}
