/*
 * Runnable that performs one UI action chosen by kind; any kind other than 3 does nothing. The
 * request code lets the Bluetooth enable answer be told apart from other activity results.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Kind 3 asks the user to turn Bluetooth on; App.onActivityResult gets the answer.
 */
public final class UiTask implements Runnable {
	public final int kind;

	public UiTask(int kind) {
		this.kind = kind;
	}

	public void run() {
		switch (kind) {
			case 3:
				App.sActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), App.REQUEST_ENABLE_BLUETOOTH);
				break;
		}
	}
}
