/*
 * Tests the printer search started by PrintToolsImpl.startSearchingPrinters. It returns 0 once
 * discovery runs, 1 when there is no adapter, the enable request is refused or the scan is denied,
 * and 2 while a search is already running. Found devices arrive as ACTION_FOUND broadcasts from
 * found, and only imaging ones reach onDeviceFound with the id passed to the start. Also covers
 * the blocking wait for the enable answer and BluetoothDiscovery.isOpAllowed.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass.Device.Major;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowContextImpl;

public class BluetoothSearchTest extends AppTestCase {
	BluetoothAdapter adapter;

	@Before
	public void resetSearch() {
		// Both fields are static on BluetoothConnection and outlive each test's App, so every test
		// starts with no search and an enabled adapter.
		BluetoothConnection.searchRunning = false;
		adapter = BluetoothConnection.adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	void found(String name, int major) {
		Parcel parcel = Parcel.obtain();
		// The parcel's one int becomes the BluetoothClass value, so the major class is major. The
		// address ends in major >> 8: 06 for IMAGING and 02 for PHONE.
		parcel.writeInt(major);
		parcel.setDataPosition(0);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:00:00:00:00:%02X", major >> 8));
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	@Test
	public void reportsImagingDevicesOnly() {
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(5));
		assertTrue(adapter.isDiscovering());
		found("Printer", Major.IMAGING);
		found("Phone", Major.PHONE);
		assertEquals("[onDeviceFound(5, Printer, 00:00:00:00:00:06)]", nativeCalls("onDevice").toString());
	}

	@Test
	public void searchesOnceAtATimeAndAgainAfterFinish() {
		BluetoothConnection.adapter = null;
		assertEquals(1, PrintToolsImpl.startSearchingPrinters(5));
		BluetoothConnection.adapter = adapter;
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(5));
		// A start while a search is running is refused with 2.
		assertEquals(2, PrintToolsImpl.startSearchingPrinters(6));
		// Once discovery finishes the search is over. A device found before the next start is not
		// reported, and starting works again.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		found("Early", Major.IMAGING);
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(7));
		found("Printer", Major.IMAGING);
		assertEquals("[onDeviceFound(7, Printer, 00:00:00:00:00:06)]", nativeCalls("onDevice").toString());
	}

	int searchWithAdapterOff(boolean enable) throws Exception {
		shadowOf(adapter).setEnabled(false);
		int[] code = {-1};
		// The start blocks until the enable request is answered, so it runs on its own thread;
		// code carries its result out of the lambda.
		Thread search = new Thread(() -> code[0] = PrintToolsImpl.startSearchingPrinters(8));
		search.start();
		IntentForResult request;
		long end = System.currentTimeMillis() + 5000;
		// The request is made on the main thread, so the looper is idled until it appears, for at
		// most 5 s.
		while ((request = shadowOf(app).getNextStartedActivityForResult()) == null && System.currentTimeMillis() < end)
			idle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(App.REQUEST_ENABLE_BLUETOOTH, request.requestCode);
		assertTrue(search.isAlive());
		shadowOf(adapter).setEnabled(enable);
		// Delivers the answer to App as the result of that request.
		shadowOf(app).receiveResult(request.intent, enable ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		search.join(5000);
		return code[0];
	}

	@Test
	public void waitsForTheAnswerToTheEnableRequest() throws Exception {
		// Refused gives 1; accepted gives 0 and starts discovery.
		assertEquals(1, searchWithAdapterOff(false));
		assertEquals(0, searchWithAdapterOff(true));
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void opAllowedFollowsAppOps() {
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_CAMERA, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertFalse(BluetoothDiscovery.isOpAllowed(app, AppOpsManager.OP_CAMERA));
		assertTrue(BluetoothDiscovery.isOpAllowed(app, AppOpsManager.OP_RECORD_AUDIO));
		((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.APP_OPS_SERVICE);
		// With the app-ops service removed, the op counts as allowed.
		assertTrue(BluetoothDiscovery.isOpAllowed(app, AppOpsManager.OP_CAMERA));
	}

	@Implements(BluetoothAdapter.class)
	public static class DeniedScan extends ShadowBluetoothAdapter {
		static boolean denied;

		@Implementation
		protected boolean startDiscovery() {
			if (denied)
				throw new SecurityException();
			return super.startDiscovery();
		}
	}

	@Test
	@Config(shadows = DeniedScan.class)
	public void deniedScanLeavesNoSearchRunning() {
		DeniedScan.denied = true;
		assertEquals(1, PrintToolsImpl.startSearchingPrinters(5));
		DeniedScan.denied = false;
		// 0 rather than 2 shows that the denied start left no search marked as running, and the
		// printer found next is reported once.
		assertEquals(0, PrintToolsImpl.startSearchingPrinters(5));
		found("Printer", Major.IMAGING);
		assertEquals(1, nativeCalls("onDevice").size());
	}
}
