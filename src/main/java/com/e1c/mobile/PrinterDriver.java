/*
 * The printing steps a driver carries out over a connection's streams, with the paper chosen by a
 * code; every step may fail with BluetoothException.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

public interface PrinterDriver {
	void startPrinting(int paperSizeCode, InputStream inputStream, OutputStream outputStream) throws BluetoothException;
	void sendImage(Bitmap image) throws BluetoothException;
	void newPage() throws BluetoothException;
	void endPrinting() throws BluetoothException;
}
