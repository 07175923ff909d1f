package com.e1c.mobile;

/**
 * errorCode is 1 for adapter or permission failures and 2 for a search already running.
 */
public final class BluetoothException extends Exception {
	public final int errorCode;

	public BluetoothException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
}
