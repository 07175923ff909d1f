/*
 * Copies each record of an NDEF message, in the message's order, into an InternalRecordNdef with
 * its TNF, type, id and payload; a message with n records gives a list of n.
 */
package com.e1c.mobile.nfc.ndef;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.util.ArrayList;
import java.util.List;

public final class NdefMessageParser {
	public static List<InternalRecordNdef> parseMessageNdef(NdefMessage message) {
		List<InternalRecordNdef> records = new ArrayList<>();
		for (NdefRecord record : message.getRecords())
			records.add(new InternalRecordNdef(record.getTnf(), record.getType(), record.getId(), record.getPayload()));
		return records;
	}
}
