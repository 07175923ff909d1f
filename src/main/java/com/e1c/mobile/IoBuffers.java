/*
 * Holds the buffer type that SimpleSSLSocket shares with its I/O thread.
 */
package com.e1c.mobile;

public final class IoBuffers {
	/**
	 * The bytes that a SocketIoThread reads or writes, and their count.
	 */
	public static final class ReadBuffer {
		public byte[] data;
		public int length;
	}
}
