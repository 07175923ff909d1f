/*
 * Turns an alarm's extras back into an immediate addLocalNotification call; missing string extras
 * arrive as null and a missing badge as 0.
 */
package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the alarms that PushNotificationService.addLocalNotification sets, and shows each one now.
 */
public final class LocalNotificationReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		PushNotificationService.addLocalNotification(context, intent.getStringExtra("text"), intent.getStringExtra("title"),
				intent.getStringExtra("data"), intent.getStringExtra("base"), 0, 0, intent.getStringExtra("sound"),
				intent.getIntExtra("badge", 0));
	}
}
