/*
 * Opens an RFCOMM socket to a device by its address and passes the socket's streams to
 * SocketConnection. The static fields hold the shared adapter, the search's receiver and its
 * running flag.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

/**
 * A printer reached over Bluetooth's serial port profile, and the state of the printer search.
 */
public final class BluetoothConnection extends SocketConnection {
	public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public static final SystemEventReceiver discoveryReceiver = new SystemEventReceiver(0);
	public static boolean searchRunning;

	public static native void onDeviceFound(long handle, String name, String address);

	public final String address;

	public BluetoothConnection(String address) {
		this.address = address;
	}

	public boolean connect() {
		try {
			// SERIAL_PORT is the service UUID looked up on the remote device; socket.connect
			// blocks until the link opens or fails.
			BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
			return opened(socket, socket.getInputStream(), socket.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
