package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A printer reached over Bluetooth's serial port profile, and the state of the printer search.
 */
public final class BluetoothConnection implements StreamConnection {
	public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public static final SystemEventReceiver discoveryReceiver = new SystemEventReceiver(0);
	public static boolean searchRunning;

	public static native void onDeviceFound(long handle, String name, String address);

	public final String address;
	public BluetoothSocket socket;

	public BluetoothConnection(String address) {
		this.address = address;
	}

	public boolean connect() {
		try {
			socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			socket = null;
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

	private BluetoothSocket open() throws BluetoothException {
		if (socket == null)
			throw new BluetoothException("No connection", 4);
		return socket;
	}
}
