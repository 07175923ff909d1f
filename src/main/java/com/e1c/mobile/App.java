/*
 * Hosts the native core and connects it to Android. On creation it publishes itself in sActivity,
 * it forwards new intents to push handling and to NFC, and it relays resume and pause to its
 * listeners. Native asks for permissions and downloads through it. A permission request waits in
 * pendingPermissionRequests under its 16-bit code until onRequestPermissionsResult reports the
 * outcome to native. Each download id joins downloadIds, and the first id registers the completion
 * receiver.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;

import compat.PermissionCompat;

/**
 * The activity that hosts the native core. Native calls reach it through sActivity.
 */
public class App extends Activity {
	/**
	 * onActivityResult matches this request code to release bluetoothEnableLock.
	 */
	public static final int REQUEST_ENABLE_BLUETOOTH = 3;

	public static App sActivity;
	public static final WaitLock bluetoothEnableLock = new WaitLock();
	public static final HashMap<Integer, PermissionRequest> pendingPermissionRequests = new HashMap<>();
	/**
	 * Counter behind the permission request codes; it is only ever incremented.
	 */
	public static int lastPermissionRequest;
	/**
	 * Ids of downloads enqueued by download; every access here holds the list's own monitor.
	 */
	public static final ArrayList downloadIds = new ArrayList();
	public static final SystemEventReceiver downloadReceiver = new SystemEventReceiver(2);

	/**
	 * True between onResume and onPause.
	 */
	public boolean isForeground;
	public final ArrayList<NfcActivityListener> activityListeners = new ArrayList<>();
	public NfcTagHandler nfcTagHandler;

	public static native void NativeOnPermission(long nativeCallback, boolean granted);

	public static native void onDownloadFinished(long id);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		// A recreated App was started by an intent that native already has.
		if (savedInstanceState == null)
			PushNotificationService.storeIncomingNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see this one rather than the one
		// that started the activity.
		setIntent(intent);
		PushNotificationService.storeIncomingNotification(intent);
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Only an intent that carries a tag goes to the handler, and only when a handler is set;
		// if the NDEF messages extra is absent it arrives as null.
		if (tag != null && nfcTagHandler != null)
			nfcTagHandler.handleTag(tag, intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		for (NfcActivityListener listener : activityListeners)
			listener.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		for (NfcActivityListener listener : activityListeners)
			listener.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The waiting search checks the adapter itself, so the answer is not passed on.
		if (requestCode == REQUEST_ENABLE_BLUETOOTH)
			bluetoothEnableLock.release();
	}

	public void addActivityListener(NfcActivityListener listener) {
		activityListeners.add(listener);
	}

	public void removeActivityListener(NfcActivityListener listener) {
		activityListeners.remove(listener);
	}

	public void setNfcTagHandler(NfcTagHandler handler) {
		nfcTagHandler = handler;
	}

	public void removeNfcTagHandler() {
		nfcTagHandler = null;
	}

	/**
	 * Called by native: explains the request in a dialog first, whose buttons go on through
	 * DialogActionListener.
	 */
	public void requestPermission(String[] permissions, long nativeCallback) {
		SharedPreferences.Editor editor = getSharedPreferences("prefs.dat", MODE_PRIVATE).edit();
		for (String permission : permissions)
			editor.putBoolean(permission, true);
		// commit writes the flags synchronously, before the dialog is queued.
		editor.commit();
		// Masking keeps the code within the 16 bits Android accepts for permission request codes;
		// the 65536th request wraps to 0.
		PermissionRequest request = new PermissionRequest(permissions, nativeCallback, ++lastPermissionRequest & 0xffff);
		pendingPermissionRequests.put(request.requestKey, request);
		// runOnUiThread runs the dialog at once when already on the UI thread, and otherwise posts
		// it there.
		runOnUiThread(request);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// remove both finds and drops the request, so a repeated result for the same code is
		// ignored.
		PermissionRequest request = pendingPermissionRequests.remove(requestCode);
		if (request == null)
			return;
		// An empty grantResults counts as refused; otherwise every entry must be granted, so
		// [GRANTED, DENIED] gives false.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
			granted &= result == PackageManager.PERMISSION_GRANTED;
		NativeOnPermission(request.nativeCallback, granted);
	}

	/**
	 * Called by native; the completion reaches it through downloadReceiver and onDownloadFinished.
	 */
	public long download(String url, String fileName) {
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		long id = manager.enqueue(new DownloadManager.Request(Uri.parse(url))
				.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName));
		synchronized (downloadIds) {
			downloadIds.add(id);
			// The receiver is registered only when the list goes from empty to one id; later
			// downloads reuse it.
			if (downloadIds.size() == 1)
				PermissionCompat.registerReceiver(this, downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		return id;
	}
}
