/*
 * Checks App's permission flow, download completion and a dialog listener under Robolectric,
 * judging results by the native calls recorded. ask() starts each permission case: it empties the
 * static pending list, requests both permissions with a callback value, runs the looper and
 * returns the dialog App shows. Denial must report false at once and drop the stored keys;
 * approval must pass the permissions to Android and relay its answer with the same callback value.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionsTest extends AppTestCase {
	static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

	AlertDialog ask(long callback) {
		App.pendingPermissionRequests.clear();
		app.requestPermission(PERMISSIONS, callback);
		idle();
		// The request stores a key per permission in prefs.dat before any answer; the denial test
		// later expects both keys gone.
		assertTrue(app.getSharedPreferences("prefs.dat", 0).contains(PERMISSIONS[1]));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void denialDropsKeysAndTellsNative() {
		ask(7).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[NativeOnPermission(7, false)]", nativeCalls("NativeOn").toString());
		SharedPreferences prefs = app.getSharedPreferences("prefs.dat", 0);
		assertFalse(prefs.contains(PERMISSIONS[0]) || prefs.contains(PERMISSIONS[1]));
		assertTrue(App.pendingPermissionRequests.isEmpty());
	}

	@Test
	public void allowAsksAndroidWhoseAnswerReachesNative() {
		ask(8).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The request code is read back from the shadow, so the result below matches however App
		// numbers its requests.
		int code = shadowOf(app).getLastRequestedPermission().requestCode;
		assertEquals(List.of(PERMISSIONS), List.of(shadowOf(app).getLastRequestedPermission().requestedPermissions));
		int g = PackageManager.PERMISSION_GRANTED;
		app.onRequestPermissionsResult(code, PERMISSIONS, new int[] {g, g});
		assertEquals("[NativeOnPermission(8, true)]", nativeCalls("NativeOn").toString());
		assertTrue(App.pendingPermissionRequests.isEmpty());
	}

	/**
	 * Unwraps every receiver registered on the application and looks for App.downloadReceiver
	 * among them.
	 */
	boolean downloadReceiverRegistered() {
		List<BroadcastReceiver> receivers = new ArrayList<>();
		shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().forEach(w -> receivers.add(w.broadcastReceiver));
		return receivers.contains(App.downloadReceiver);
	}

	@Test
	public void downloadsReachNativeAndReceiverStaysUntilTheLast() {
		// Both downloads start before either finishes, so the receiver must survive the first
		// completion broadcast and be gone only after the second.
		long first = app.download("http://localhost/a.txt", "a.txt");
		long second = app.download("http://localhost/b.txt", "b.txt");
		for (long id : new long[] {first, second}) {
			assertTrue(downloadReceiverRegistered());
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			idle();
		}
		assertEquals("[onDownloadFinished(" + first + "), onDownloadFinished(" + second + ")]", nativeCalls("onDownload").toString());
		assertFalse(downloadReceiverRegistered());
	}

	@Test
	public void closingDialogFinishesApp() {
		new DialogActionListener(new AnimationEndTask(0, app), 2).onClick(null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
	}
}
