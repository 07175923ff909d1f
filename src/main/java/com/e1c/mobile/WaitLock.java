/*
 * The caller sets waiting to true before it asks. waitUntilReleased then blocks until release
 * clears the flag, and it returns at once if the flag is already false.
 */
package com.e1c.mobile;

/**
 * Lets a native thread wait for an answer that comes to App on the UI thread.
 */
public final class WaitLock {
	public boolean waiting;

	public synchronized void waitUntilReleased() {
		while (waiting) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, so waiting may still be true on return.
				return;
			}
		}
	}

	public synchronized void release() {
		waiting = false;
		notifyAll();
	}
}
