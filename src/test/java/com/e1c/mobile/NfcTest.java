package com.e1c.mobile;

import static com.e1c.mobile.NfcNdefTagManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.e1c.mobile.nfc.ndef.NdefTag;

import nativecore.NativeCore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

public class NfcTest extends AppTestCase {
	ShadowNfcAdapter adapter;

	@Before
	public void nfcPresent() {
		// Before NfcNdefTagManager first initializes: its adapter is taken once.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		adapter = shadowOf(nfcAdapter);
		adapter.setEnabled(true);
		scanning = false;
		popupWindow = null;
		lastScannedNdefTag = null;
	}

	private String text(int id) {
		return ((TextView) popupWindow.getContentView().findViewById(id)).getText().toString();
	}

	private void scan() {
		Bundle extras = new Bundle();
		extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 2048);
		Tag tag = Tag.createMockTag(new byte[] { 4, 2 }, new int[] { TagTechnology.NDEF }, new Bundle[] { extras }, 0);
		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "one"), NdefRecord.createUri("http://127.0.0.1/"));
		controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message }));
	}

	@Test
	public void popupShowsLoadedStringsAndMessage() {
		startActiveScanning("Hold a tag");
		assertTrue(popupWindow.isShowing());
		assertEquals("IDS_NFCTOOLS_ANDROID_READYTOSCAN", text(2131230728));
		assertEquals("Hold a tag", text(2131230724));
		assertEquals("IDS_NFCTOOLS_ANDROID_CANCELSCAN", text(2131230725));
		assertEquals(2131623939, popupWindow.getAnimationStyle());
	}

	@Test
	public void scannedTagBecomesLastNdefTagAndReachesNative() {
		setNativeObject(7);
		startActiveScanning("m");
		scan();
		NdefTag tag = getLastScannedNdefTag();
		assertEquals(2048, tag.size);
		assertNotNull(tag.ndef);
		assertNull(tag.formatable);
		assertEquals(2, tag.records.length);
		assertEquals(NdefRecord.TNF_WELL_KNOWN, tag.records[0].tnf);
		assertArrayEquals(NdefRecord.RTD_TEXT, tag.records[0].type);
		assertArrayEquals("\u0002enone".getBytes(), tag.records[0].payload);
		assertArrayEquals(NdefRecord.RTD_URI, tag.records[1].type);
		assertEquals("[NativeOnNdefTagScanned(7, 2048)]", nativeCalls("NativeOnNdefTag").toString());
	}

	@Test
	public void cancelThenDismissEachShutDownOnce() {
		for (int i = 0; i < 2; i++) {
			NativeCore.log.clear();
			startActiveScanning("m");
			if (i == 0)
				popupWindow.getContentView().findViewById(2131230725).performClick();
			else
				popupWindow.dismiss();
			idle();
			assertFalse(popupWindow != null && popupWindow.isShowing());
			assertEquals(1, nativeCalls("NativeOnActiveScanningShutDown").size());
			assertSame(app, adapter.getDisabledActivity());
			assertTrue(app.activityListeners.isEmpty());
		}
		scan();
		assertNull(getLastScannedNdefTag());
	}

	@Test
	public void newStartWhileScanningShutsOldDown() {
		startActiveScanning("a");
		PopupWindow old = popupWindow;
		startActiveScanning("b");
		assertFalse(old.isShowing());
		assertTrue(popupWindow.isShowing());
		assertEquals("b", text(2131230724));
		assertEquals(1, nativeCalls("NativeOnActiveScanningShutDown").size());
		assertEquals(1, app.activityListeners.size());
	}

	@Test
	public void dispatchPausesAndResumesWithApp() {
		startActiveScanning("m");
		assertSame(app, adapter.getEnabledActivity());
		controller.pause();
		assertSame(app, adapter.getDisabledActivity());
		ReflectionHelpers.setField(adapter, "enabledActivity", null);
		controller.resume();
		assertSame(app, adapter.getEnabledActivity());
	}

	@Test
	public void supportedChecksWithoutNfc() {
		assertTrue(activeScanningSupported());
		adapter.setEnabled(false);
		assertFalse(activeScanningSupported() || backgroundScanningSupported() || writeOnTagSupported());
	}
}
