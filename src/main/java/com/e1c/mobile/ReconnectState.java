/*
 * start queues an SslSocketTask of kind 1 on the thread pool. reconnect tries connect once and,
 * while active is still set, queues another try if it fails.
 */
package com.e1c.mobile;

import android.os.AsyncTask;

/**
 * Connects a SimpleSSLSocket again after a growing wait, until it succeeds or active is cleared.
 */
public final class ReconnectState {
	public final SimpleSSLSocket socket;
	public long wait = 1000L;
	public boolean active = true;

	public ReconnectState(SimpleSSLSocket socket) {
		this.socket = socket;
	}

	public void start() {
		new SslSocketTask(1, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void reconnect() {
		if (!socket.connect() && active)
			start();
	}
}
