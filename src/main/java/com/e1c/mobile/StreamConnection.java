/*
 * Stream link contract: opening and closing can throw BluetoothException, while connect reports
 * success as a boolean.
 */
package com.e1c.mobile;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection {
	OutputStream openOutputStream() throws BluetoothException;
	InputStream openInputStream() throws BluetoothException;
	void close() throws BluetoothException;
	boolean connect();
}
