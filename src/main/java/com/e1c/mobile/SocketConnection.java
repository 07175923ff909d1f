/*
 * Subclasses open a socket and pass it to opened, whose true result they can return from connect.
 * The streams are then served until close.
 */
package com.e1c.mobile;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams of a printer's socket, once connect has opened it. Without an open socket every call
 * throws code 4.
 */
public abstract class SocketConnection implements StreamConnection {
	private Closeable openSocket;
	private InputStream input;
	private OutputStream output;

	final boolean opened(Closeable socket, InputStream input, OutputStream output) {
		this.openSocket = socket;
		this.input = input;
		this.output = output;
		return true;
	}

	public OutputStream openOutputStream() throws BluetoothException {
		checkOpen();
		return output;
	}

	public InputStream openInputStream() throws BluetoothException {
		checkOpen();
		return input;
	}

	public void close() throws BluetoothException {
		checkOpen();
		try {
			openSocket.close();
		} catch (IOException e) {
			throw new BluetoothException(e.getMessage(), 4);
		} finally {
			// The field is cleared even when close fails, so later calls throw code 4 instead of
			// reusing that socket.
			openSocket = null;
		}
	}

	private void checkOpen() throws BluetoothException {
		if (openSocket == null)
			throw new BluetoothException("No connection", 4);
	}
}
