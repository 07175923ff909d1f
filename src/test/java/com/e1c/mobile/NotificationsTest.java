/*
 * Tests the local notifications of PushNotificationService. A notification due now goes to
 * NativeProcessNotification while App is in the foreground and is posted while App is paused. One
 * due later sets an alarm that does the same when it fires. Also covers tapping a posted
 * notification, cancelling alarms and posted notifications, and settings kept in the notifications
 * preferences file.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import nativecore.NativeCore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationsTest extends AppTestCase {
	private String add(String text, long time, long interval) {
		// Data is JSON whose key k holds the text, and base is b, so notifications can be picked
		// out by k.
		return PushNotificationService.addLocalNotification(app, text, "T", "{\"k\":\"" + text + "\"}", "b", time, interval, null, 2);
	}

	private long later() {
		return System.currentTimeMillis() + 60000;
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("notifications", Context.MODE_PRIVATE);
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (Notification notification : notifications().getAllNotifications())
			texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
		return texts;
	}

	@Test
	public void nowInForegroundGoesToNativeAndEmptyTextIsIgnored() {
		// Empty text is refused, and so is the second call with an empty base and null data. Both
		// return null, call nothing in native and store no lastid.
		assertNull(add("", 0, 0));
		assertNull(PushNotificationService.addLocalNotification(app, "Hi", "T", null, "", 0, 0, null, 0));
		assertTrue(NativeCore.log.isEmpty());
		assertFalse(prefs().contains("lastid"));
		// Due now in the foreground: sent to native with local true and tapped false, nothing is
		// posted, and null is returned.
		assertNull(add("Hi", 0, 0));
		assertEquals("[NativeProcessNotification(b, Hi, T, {\"k\":\"Hi\"}, true, false)]", NativeCore.log.toString());
		assertTrue(texts().isEmpty());
	}

	private void assertShownAndTapReachesNative(String text) {
		Notification notification = notifications().getAllNotifications().get(0);
		Bundle extras = notification.extras;
		assertEquals(text + " T {\"k\":\"" + text + "\"} b", extras.getString(Notification.EXTRA_TEXT) + " "
				+ extras.getString(Notification.EXTRA_TITLE) + " " + extras.getString("data") + " " + extras.getString("base"));
		assertEquals(notification.getChannelId(), notifications().getNotificationChannels().get(0).getId());
		var tap = shadowOf(notification.contentIntent);
		assertTrue(tap.isActivity() && tap.getSavedIntent().getComponent().getClassName().equals(App.class.getName()));
		// Delivering the tap's intent to the running App stores the notification in native.
		controller.newIntent(tap.getSavedIntent());
		assertEquals("[NativeStoreNotification(b, " + text + ", T, {\"k\":\"" + text + "\"}, true)]", nativeCalls("NativeStore").toString());
	}

	@Test
	public void nowInBackgroundShowsNotificationWhoseTapReachesNative() {
		controller.pause();
		add("Hi", 0, 0);
		assertTrue(nativeCalls("NativeProcess").isEmpty());
		assertShownAndTapReachesNative("Hi");
	}

	@Test
	public void laterSetsAlarmsThatTheReceiverShowsWhenFired() throws Exception {
		long time = later();
		add("Once", time, 0);
		// An interval of 5 becomes 5000 ms in the alarm.
		add("Often", time, 5);
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		assertEquals(time, alarms.get(0).triggerAtTime);
		assertEquals(0, alarms.get(0).interval);
		assertEquals(5000, alarms.get(1).interval);
		assertTrue(NativeCore.log.isEmpty());
		// Fired in the foreground, the alarm goes to native instead of being posted.
		alarms.get(1).operation.send();
		idle();
		assertEquals("[NativeProcessNotification(b, Often, T, {\"k\":\"Often\"}, true, false)]", NativeCore.log.toString());
		controller.pause();
		alarms.get(0).operation.send();
		idle();
		assertShownAndTapReachesNative("Once");
	}

	@Test
	public void cancelLocalNotificationsCancelsEveryAlarm() {
		add("A", later(), 0);
		add("B", 0, 0);
		add("C", later(), 7);
		PushNotificationService.cancelLocalNotifications(app);
		// Both alarms are gone and lastid is no longer stored.
		assertTrue(alarms().isEmpty());
		assertFalse(prefs().contains("lastid"));
	}

	@Test
	public void cancelNotificationsRemovesOnlyMatchingOnes() {
		// approvedNotifications is static, so it is reset; b2 is the only value the checked cancel
		// below removes.
		NativeCore.approvedNotifications.clear();
		NativeCore.approvedNotifications.add("b2");
		controller.pause();
		for (String text : new String[] {"a", "b1", "b2", "c"})
			add(text, 0, 0);
		// Data that is not JSON has no k, so d is never matched or checked.
		PushNotificationService.addLocalNotification(app, "d", "T", "not json", "b", 0, 0, null, 0);
		PushNotificationService.cancelNotifications(app, "k", "a");
		// No data holds key x, so nothing is removed.
		PushNotificationService.cancelNotifications(app, "x", "c");
		assertEquals("[b1, b2, c, d]", texts().toString());
		// Native is asked about each posted notification that has k, with its value and base, and
		// only the approved b2 is removed.
		PushNotificationService.cancelNotificationsWithCheck(app, "k");
		assertEquals("[b1, c, d]", texts().toString());
		assertEquals("[NativeCheckNotification(b1, b), NativeCheckNotification(b2, b), NativeCheckNotification(c, b)]",
				nativeCalls("NativeCheck").toString());
	}

	@Test
	public void settingsStoreTheirKeys() {
		String[] keys = {"ecsntfsound", "ecsntfvibro", "ecsvideosound", "ecsvideovibro"};
		// Type 4 has no key and stores nothing, which leaves four entries.
		for (int type = 0; type < 5; type++)
			PushNotificationService.setECSSetting(type, type % 2 == 0);
		// Each default is the opposite of the expected value, so a missing key fails the check.
		for (int type = 0; type < 4; type++)
			assertEquals(type % 2 == 0, prefs().getBoolean(keys[type], type % 2 != 0));
		assertEquals(4, prefs().getAll().size());
	}
}
