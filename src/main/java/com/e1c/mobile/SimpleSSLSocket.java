/*
 * Turns blocking socket work into synchronous calls. write and read put their data in buffer,
 * start a SocketIoThread and wait on buffer until it notifies, then take the count it leaves in
 * buffer.length. connect waits on an SslSocketTask and judges success by whether input was set.
 */
package com.e1c.mobile;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

/**
 * A TLS socket for native: each call does its network work on another thread and waits for it,
 * but close, which does not wait.
 */
public final class SimpleSSLSocket {
	public final String host;
	public final int port;
	public SSLSocket sslSocket;
	public InputStream input;
	public OutputStream output;
	public final IoBuffers.ReadBuffer buffer = new IoBuffers.ReadBuffer();

	public SimpleSSLSocket(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public boolean connect() {
		// Streams of an earlier connection would otherwise pass for this one.
		input = null;
		output = null;
		try {
			new SslSocketTask(0, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return input != null;
	}

	/**
	 * Returns the count written, or -1 on an error.
	 */
	public int write(byte[] bytes) {
		synchronized (buffer) {
			// Holding buffer's monitor keeps a concurrent read or write from overwriting data and
			// length during the call.
			buffer.data = bytes;
			buffer.length = bytes.length;
			return run(2);
		}
	}

	/**
	 * Returns up to count bytes, or null at the end of the stream or on an error.
	 */
	public byte[] read(int count) {
		synchronized (buffer) {
			buffer.data = new byte[count];
			buffer.length = count;
			int length = run(1);
			// A negative count means end of stream or error; otherwise the array is trimmed, so a
			// read(512) that gets 100 bytes returns 100.
			return length < 0 ? null : Arrays.copyOf(buffer.data, length);
		}
	}

	public void close() {
		new SocketIoThread(this, 0).start();
	}

	// The caller holds buffer's monitor, so the thread's notify cannot come before the wait.
	private int run(int kind) {
		new SocketIoThread(this, kind).start();
		try {
			buffer.wait();
		} catch (InterruptedException e) {
			// An interrupted wait returns -1, the same value as an error.
			return -1;
		}
		return buffer.length;
	}
}
