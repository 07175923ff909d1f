/*
 * Holds a single native entry point that looks up a text by its string id.
 */
package com.e1c.mobile;

public final class Utils {
	/**
	 * The native core's string table.
	 */
	public static native String NativeLoadString(String id);
}
