package com.e1c.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class DialogActionListener implements DialogInterface.OnClickListener {
	public final int action;
	public final Runnable payload;

	public DialogActionListener(Runnable runnable, int action) {
		this.action = action;
		payload = runnable;
	}

	/**
	 * The action chosen at construction decides both what happens and which type payload is cast
	 * to; a mismatched payload throws ClassCastException.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (action) {
			// Denial: clears each requested permission key from prefs.dat, commits synchronously,
			// tells native code the request failed and drops the pending request.
			case 0:
				SharedPreferences.Editor editor = App.sActivity.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE).edit();
				for (String key : ((PermissionRequest)payload).permissions) {
					editor.remove(key);
				}
				editor.commit();
				App.NativeOnPermission(((PermissionRequest)payload).nativeCallback, false);
				App.pendingPermissionRequests.remove(((PermissionRequest)payload).requestKey);
				return;
			// Asks the system again for the same permissions under the original request code.
			case 1:
				App.sActivity.requestPermissions(((PermissionRequest)payload).permissions, ((PermissionRequest)payload).requestCode);
				return;
			// Any other action finishes the App held by the AnimationEndTask.
			default:
				((App)((AnimationEndTask)payload).target).finish();
		}
	}
}
