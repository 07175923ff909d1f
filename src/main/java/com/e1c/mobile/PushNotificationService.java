/*
 * Schedules, shows, cancels and records local notifications. addLocalNotification increments a
 * persistent counter in the "notifications" preferences and uses it as the request code. For a
 * future time it arms an alarm aimed at LocalNotificationReceiver. For a past time it either hands
 * the notification to native code while the activity is in the foreground, or posts a status-bar
 * notification that reopens App. cancelLocalNotifications walks every request code up to that
 * counter and then resets it. The two active-notification cancel methods match a key inside each
 * notification's JSON "data" extra.
 */
package com.e1c.mobile;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationService extends com.e1c.mobile.common.NotificationUtils
{		
	/**
	 * Returns null on success and also when context, text or base is missing or empty. Any
	 * exception is caught and its localized message is returned instead, so a non-null result is
	 * the error text.
	 */
	public static String addLocalNotification(Context context, String text, String title, String data, String base, long time, long interval, String sound, int badge) {
		try
		{			
			if (context == null || text == null || text.isEmpty() || base == null || base.isEmpty())
				return null;
			
			// notificationId is used only by showNotification for an immediate notification; id
			// below is a separate persistent counter.
			int notificationId = nextNotificationId();
			long now = Calendar.getInstance().getTimeInMillis();
			SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);			
			// The counter starts at 0 when absent, so the first notification gets id 1. commit
			// writes synchronously, so the next call reads the new value.
			int id = prefs.getInt("lastid", 0);
			SharedPreferences.Editor editor = prefs.edit();
			id++;
			editor.putInt("lastid", id);
			editor.commit();
			
			// Notifications in the future are delivered by an alarm
			if (time > now)
			{
				Intent intent = new Intent(context, LocalNotificationReceiver.class);				
				intent.putExtra("text", text);				
				intent.putExtra("base", base);
				if (data != null && !data.isEmpty())
					intent.putExtra("data", data);
				if (title != null && !title.isEmpty())
					intent.putExtra("title", title);				
				intent.putExtra("sound", sound);								
				intent.putExtra("badge", badge);
				intent.setPackage(context.getPackageName());
				
				// Using id as the request code keeps each alarm's PendingIntent distinct.
				// FLAG_IMMUTABLE exists only from API 23, so older versions pass 0.
				PendingIntent op = PendingIntent.getBroadcast(context, id, intent,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
					: 0
				);				
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);					
				// interval is in seconds; for example, 60 repeats every 60000 ms. An interval of
				// zero or less schedules a single alarm.
				if (interval > 0)
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval * 1000, op);					
				else
					alarmManager.set(AlarmManager.RTC_WAKEUP, time, op);								
			}
			else
			{
				// A time at or before now is shown immediately rather than scheduled.
				if (App.sActivity.isForeground)
				{
					NativeProcessNotification(base, text, title, data, true, false);
				}
				else
				{	
					Intent intent = new Intent(context, App.class);
					// SINGLE_TOP lets an App instance already on top receive the intent instead of
					// a new instance being started.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("local", true);
					intent.putExtra("text", text);
					intent.putExtra("base", base);
					if (data != null && !data.isEmpty())
						intent.putExtra("data", data);
					if (title != null && !title.isEmpty())
						intent.putExtra("title", title);
					intent.putExtra("sound", sound);								
					intent.putExtra("badge", badge);
					
					PendingIntent op = PendingIntent.getActivity(context, id, intent,
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
						: 0
					);
					showNotification(context, text, title, sound, badge, base, op, notificationId, 1, data, true);
				}
			}
			return null;
		}		
		catch (Exception e)
		{
			return e.getLocalizedMessage();
		}		
	}
	
	/**
	 * Intent equality ignores extras, so one bare intent to the receiver matches every alarm
	 * scheduled above for a given request code. Removing lastid restarts numbering at 1.
	 */
	public static void cancelLocalNotifications(Context context) {
		if (context == null)
			return;
				
		SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		int id = prefs.getInt("lastid", 0);
		SharedPreferences.Editor editor = prefs.edit();			
		editor.remove("lastid");
		editor.commit();
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.setPackage(context.getPackageName());
		
		// The loop covers 0 through id inclusive; when no counter is saved, only code 0 is tried.
		for (int i = 0; i <= id; i++)
		{			
			PendingIntent op = PendingIntent.getBroadcast(context, i, intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
				: 0
			);			
			alarmManager.cancel(op);					
			op.cancel();
		}
	}
	
	/**
	 * Works only on API 23 and later, where getActiveNotifications exists; on older versions
	 * nothing is cancelled. Notifications without a data extra, or whose data is not valid JSON,
	 * are skipped.
	 */
	public static void cancelNotifications(Context context, String param, String value) {
		if (context == null)
			return;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);			
			for (StatusBarNotification sbn : notifyManager.getActiveNotifications())
			{
				Notification notification = sbn.getNotification();
				String data = notification.extras.getString("data");
				if (data != null)
				{
					try
					{
						JSONObject jdata = new JSONObject(data);
						// Android's getString also converts non-string values, so a stored number
						// 5 compares as "5".
						if (jdata.has(param))
							if (jdata.getString(param).equals(value))
								notifyManager.cancel(sbn.getId());
					}
					catch (JSONException e)
					{
					}
				}	
			}
		}		
	}
	
	/**
	 * Works like cancelNotifications, except that native code decides for each notification from
	 * the param value and the notification's base extra, which is empty when absent.
	 */
	public static void cancelNotificationsWithCheck(Context context, String param) {
		if (context == null)
			return;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);			
			for (StatusBarNotification sbn : notifyManager.getActiveNotifications())
			{
				Notification notification = sbn.getNotification();
				String data = notification.extras.getString("data");
				String base = notification.extras.getString("base", "");
				if (data != null)
				{
					try
					{
						JSONObject jdata = new JSONObject(data);
						if (jdata.has(param))
							if (NativeCheckNotification(jdata.getString(param), base))
								notifyManager.cancel(sbn.getId());
					}
					catch (JSONException e)
					{
					}
				}	
			}
		}		
	}
	
	/**
	 * Only intents whose extras contain non-empty text and a "local" key reach native code. A
	 * missing title, base or data becomes an empty string.
	 */
	public static void storeIncomingNotification(Intent intent) {
		if (intent == null)
			return;
		
		Bundle bundle = intent.getExtras();
		if (bundle != null && !bundle.isEmpty())											
		{			
			String text = bundle.getString("text");
			if (text != null && !text.isEmpty())
			{
				String title = bundle.getString("title", "");
				String base = bundle.getString("base", "");
				String data = bundle.getString("data", "");
				Object local = bundle.get("local");
				if (local != null)
				{
					// getBoolean yields false when "local" is present but not a boolean.
					NativeStoreNotification(base, text, title, data, bundle.getBoolean("local"));
				}
			}
		}	
	}
	
	/**
	 * Maps types 0 to 3 to four boolean preference keys. Any other type writes nothing but still
	 * commits. App.sActivity must already be set.
	 */
	public static void setECSSetting(int type, boolean setting) {
		Context context = App.sActivity.getApplicationContext();
		
		SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();		
		switch (type)
		{
		case 0:
			editor.putBoolean("ecsntfsound", setting);
			break;
		case 1:
			editor.putBoolean("ecsntfvibro", setting);			
			break;
		case 2:
			editor.putBoolean("ecsvideosound", setting);			
			break;
		case 3:
			editor.putBoolean("ecsvideovibro", setting);			
			break;		
		}			
		editor.commit();
	}
	
	public static native boolean NativeCheckNotification(String value, String base);
	public static native void NativeStoreNotification(String base, String text, String title, String data, boolean local);
	public static native void NativeFake();
}
