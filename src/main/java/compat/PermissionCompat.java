/*
 * Registers a receiver in the same way on every Android version: from Android 13 it passes the
 * exported flag, and before that it uses the two-argument call, which has no flag.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class PermissionCompat {
	/**
	 * From Android 13 a receiver must say whether other apps may reach it; the system broadcasts
	 * registered here come from outside the app, so it is exported.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}
}
