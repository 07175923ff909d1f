/*
 * Posts notifications for the app and declares the native entry point for notification events. Ids
 * come from a counter shared by the whole process. On Android 8 and later every notification goes
 * through one default-importance channel, which is created before each post.
 */
package com.e1c.mobile.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class NotificationUtils {
	public static final String CHANNEL_ID = "notifications";

	/**
	 * Starts at 0 in each process and is never stored, so ids begin at 1 again after a restart.
	 */
	private static int lastNotificationId;

	/**
	 * synchronized so that two threads never get the same id.
	 */
	public static synchronized int nextNotificationId() {
		return ++lastNotificationId;
	}

	/**
	 * Posts a status-bar notification under id that opens op when tapped. data and base go into
	 * the extras, where the cancel calls of PushNotificationService look for them.
	 */
	public static void showNotification(Context context, String text, String title, String sound, int badge, String base, PendingIntent op, int id, int priority, String data, boolean autoCancel) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing, so doing it on every post is
			// allowed.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Bundle extras = new Bundle();
		extras.putString("data", data);
		extras.putString("base", base);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(op)
				.setNumber(badge)
				.setPriority(priority)
				.setAutoCancel(autoCancel)
				.addExtras(extras);
		// A null or empty sound leaves the builder's sound setting as it was.
		if (sound != null && !sound.isEmpty())
			builder.setSound(Uri.parse(sound));
		// Posting again under the same id replaces the notification shown under it.
		manager.notify(id, builder.build());
	}

	public static native void NativeProcessNotification(String base, String text, String title, String data, boolean local, boolean tapped);
}
