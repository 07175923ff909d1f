/*
 * Plain holder whose public fields are filled by the code that reads a tag. The two TECH_ names
 * are the class names Android lists in a Tag's tech list, ready for comparison.
 */
package com.e1c.mobile.nfc.ndef;

import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

/**
 * A scanned tag: its NDEF handles, the largest message it holds and the records read from it.
 */
public class NdefTag {
	public static final String TECH_NDEF = Ndef.class.getName();
	public static final String TECH_NDEF_FORMATABLE = NdefFormatable.class.getName();

	public Ndef ndef;
	public NdefFormatable formatable;
	public int size;
	public InternalRecordNdef[] records;

	public int getMaxSize() {
		return size;
	}
}
