/*
 * Tests TelephonyToolsImpl by sending SMS, phone-state and outgoing-call broadcasts to the app
 * under Robolectric and reading the native calls they cause. Each test starts with the telephony
 * feature on, the static calls collection empty and a tool built with handle 7, and stops that
 * tool afterwards; helpers run the looper after each broadcast so receivers have finished.
 * Recorded calls leave out the times, so expectations hold handle, number, direction and event.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TelephonyTest extends AppTestCase {
	// SMS-DELIVER PDUs from 12345, GSM 7-bit bodies "Hello " and "world"
	static final String PDU = "000405812143F5000042101021436500";
	TelephonyToolsImpl tools;

	@Before
	public void listen() {
		TelephonyToolsImpl.calls.clear();
		telephony(true);
		tools = new TelephonyToolsImpl(7);
	}

	@After
	public void stop() {
		tools.stop();
	}

	void telephony(boolean on) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, on);
	}

	void sms() {
		HexFormat hex = HexFormat.of();
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] {hex.parseHex(PDU + "06C8329BFD0601"), hex.parseHex(PDU + "05F7B79C4D06")}));
		idle();
	}

	void phone(String state, String number) {
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state).putExtra("incoming_number", number));
		idle();
	}

	void outgoing(String number) {
		app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		idle();
	}

	@Test
	public void receivesSmsJoinedInOrderWhileListening() {
		sms();
		tools.stop();
		sms();
		// The log holds one entry, so neither the SMS after stop nor the one after building a tool
		// with 0 is reported.
		tools = new TelephonyToolsImpl(0);
		sms();
		assertEquals("[onSmsReceived(7, 12345, Hello world)]", nativeCalls("onSms").toString());
	}

	@Test
	public void tracksIncomingCallAndSameNumberAgain() throws Exception {
		// From Android 9 a PHONE_STATE broadcast carries the number only to an app that holds READ_CALL_LOG
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.READ_CALL_LOG));
		phone("RINGING", "555");
		// The repeated RINGING for the same number adds no event; RINGING, OFFHOOK and IDLE give
		// events 0, 1 and 2, direction 1, and IDLE empties calls so the next RINGING starts over
		// at 0.
		phone("RINGING", "555");
		phone("OFFHOOK", null);
		phone("IDLE", "555");
		assertTrue(TelephonyToolsImpl.calls.isEmpty());
		phone("RINGING", "555");
		assertEquals("[onCallEvent(7, 555, 1, 0), onCallEvent(7, 555, 1, 1), onCallEvent(7, 555, 1, 2), onCallEvent(7, 555, 1, 0)]",
				nativeCalls("onCall").toString());
	}

	@Test
	public void tracksOutgoingCall() {
		outgoing("777");
		phone("IDLE", "777");
		assertEquals("[onCallEvent(7, 777, 0, 0), onCallEvent(7, 777, 0, 2)]", nativeCalls("onCall").toString());
	}

	@Test
	public void reportsOnlySentSmsWithResultOk() {
		tools.sendSms(3, "Hi", new String[] {"111", "222"});
		SmsManager manager = SmsManager.getDefault();
		assertEquals("222", shadowOf(manager).getLastSentTextMessageParams().getDestinationAddress());
		Intent sent = shadowOf(shadowOf(manager).getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
		// One sent intent arrives with RESULT_OK and then with a generic failure; only the first
		// yields onSmsSent, once for the whole list of numbers.
		app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		idle();
		app.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
		idle();
		assertEquals("[onSmsSent(3, Hi, [111, 222])]", nativeCalls("onSms").toString());
	}

	@Test
	public void withoutTelephonyIgnoresSmsAndIncomingButTracksOutgoing() {
		// With the feature off, SMS and RINGING bring nothing, yet the outgoing call is still
		// reported.
		telephony(false);
		sms();
		phone("RINGING", "555");
		outgoing("777");
		assertEquals("[onCallEvent(7, 777, 0, 0)]", nativeCalls("on").toString());
	}
}
