/*
 * Connects SMS and call events to native. The constructor registers three receivers on
 * App.sActivity, so App must exist first, and stop unregisters them. sendSms hands each number to
 * SmsManager with one pending broadcast. The static calls list, together with onCallAnswered and
 * onCallFinished, keeps each call's record and reports its events through onCallEvent.
 */
package com.e1c.mobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import java.util.ArrayList;

import compat.PermissionCompat;

/**
 * Created by native with the handle of the object that hears received SMS, calls and sent SMS;
 * stop() ends the listening.
 */
public final class TelephonyToolsImpl {
	/**
	 * Shared by all instances; a record leaves it in onCallFinished.
	 */
	public static final ArrayList<CallRecord> calls = new ArrayList<>();

	public final long handle;
	public final TelephonyEventReceiver smsReceiver = new TelephonyEventReceiver(this, 0);
	public final TelephonyEventReceiver callReceiver = new TelephonyEventReceiver(this, 1);
	public final SystemEventReceiver sentReceiver = new SystemEventReceiver(1);

	public TelephonyToolsImpl(long handle) {
		this.handle = handle;
		PermissionCompat.registerReceiver(App.sActivity, smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		IntentFilter callFilter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
		callFilter.addAction("android.intent.action.PHONE_STATE");
		PermissionCompat.registerReceiver(App.sActivity, callReceiver, callFilter);
		PermissionCompat.registerReceiver(App.sActivity, sentReceiver, new IntentFilter("SMS_SENT"));
	}

	public void stop() {
		App.sActivity.unregisterReceiver(smsReceiver);
		App.sActivity.unregisterReceiver(callReceiver);
		// Call stop only once: unregisterReceiver throws IllegalArgumentException for a receiver
		// that is not registered.
		App.sActivity.unregisterReceiver(sentReceiver);
	}

	/**
	 * Sends text to each number; the SMS_SENT broadcast brings the result to sentReceiver.
	 */
	public void sendSms(int id, String text, String[] phones) {
		Intent intent = new Intent("SMS_SENT");
		// Setting the package limits the broadcast to this app, where sentReceiver hears it.
		intent.setPackage(App.sActivity.getPackageName());
		intent.putExtra("SMS_NUMBERS", phones);
		intent.putExtra("SMS_TEXT", text);
		intent.putExtra("SMS_INDEX", id);
		// id is also the request code, so FLAG_UPDATE_CURRENT replaces the extras of an earlier
		// pending intent with the same id; FLAG_IMMUTABLE keeps its senders from changing it.
		PendingIntent sent = PendingIntent.getBroadcast(App.sActivity, id, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		SmsManager manager = SmsManager.getDefault();
		// The same pending intent serves every number, so SMS_SENT can arrive once per number,
		// each time carrying the whole list.
		for (String phone : phones)
			manager.sendTextMessage(phone, null, text, sent, null);
	}

	public static boolean supportTelephony() {
		return App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static void onCallAnswered(CallRecord call, long time) {
		call.state = 1;
		// The time is set before report, because report reads the record's fields at that moment.
		call.answerTime = time;
		call.report(1);
	}

	/**
	 * The record is forgotten, so a later call from the same number is tracked again.
	 */
	public static void onCallFinished(CallRecord call) {
		calls.remove(call);
		call.report(2);
	}

	public static native void onSmsReceived(long handle, String address, String body, long time);

	public static native void onSmsSent(int id, String text, String[] phones);

	/**
	 * event is 0 when the call starts, 1 when it is answered and 2 when it ends.
	 */
	public static native void onCallEvent(long handle, String number, int direction, int event, long startTime, long answerTime, long endTime);
}
