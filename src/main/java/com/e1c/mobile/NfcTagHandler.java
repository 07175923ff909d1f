/*
 * One method receives a tag together with its NDEF messages, which may be null.
 */
package com.e1c.mobile;

import android.nfc.Tag;
import android.os.Parcelable;

/**
 * Gets the tags that reach App.
 */
public interface NfcTagHandler {
	void handleTag(Tag tag, Parcelable[] rawMessages);
}
