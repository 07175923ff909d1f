/*
 * Lifecycle callbacks; App itself delivers only onPause and onResume.
 */
package com.e1c.mobile;

/**
 * Hears App's lifecycle.
 */
public interface NfcActivityListener {
	void onStart();
	void onStop();
	void onDestroy();
	void onPause();
	void onResume();
	void onRotate();
}
