/*
 * Immutable references to one record's TNF, type, id and payload. The arrays are kept as passed,
 * not copied, so later changes to them show through.
 */
package com.e1c.mobile.nfc.ndef.records;

public class InternalRecordNdef {
	public final short tnf;
	public final byte[] type;
	public final byte[] id;
	public final byte[] payload;

	public InternalRecordNdef(short tnf, byte[] type, byte[] id, byte[] payload) {
		this.tnf = tnf;
		this.type = type;
		this.id = id;
		this.payload = payload;
	}
}
