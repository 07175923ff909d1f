/*
 * Shows a dialog that cannot be cancelled and lists the permissions. Its buttons pass this request
 * to DialogActionListener, with 1 for OK and 0 for cancel.
 */
package com.e1c.mobile;

import android.app.AlertDialog;
import android.text.TextUtils;

/**
 * A permission request from native, pending in App.pendingPermissionRequests under requestKey.
 * Run on the UI thread, it explains the request before Android asks for it.
 */
public final class PermissionRequest implements Runnable {
	public final String[] permissions;
	public final long nativeCallback;
	public final int requestKey;
	public final int requestCode;

	public PermissionRequest(String[] permissions, long nativeCallback, int requestCode) {
		this.permissions = permissions;
		this.nativeCallback = nativeCallback;
		// Both fields get the masked code that App uses as the map key, so the result can be
		// matched back to this request.
		this.requestKey = requestCode;
		this.requestCode = requestCode;
	}

	public void run() {
		new AlertDialog.Builder(App.sActivity)
				.setMessage(App.sActivity.getString(R.string.permission_request, TextUtils.join(", ", permissions)))
				.setPositiveButton(android.R.string.ok, new DialogActionListener(this, 1))
				.setNegativeButton(android.R.string.cancel, new DialogActionListener(this, 0))
				.setCancelable(false)
				.show();
	}
}
