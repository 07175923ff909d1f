/*
 * Printer paper sizes, each with an integer code, parcelled by ordinal and shown as readable
 * names.
 */
package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaperSize implements Parcelable {
	AUTO(-1), CUSTOM(0), LETTER(1), LEGAL(5), EXECUTIVE(7), A4(9), A5(11),
	B5(13), ENV_10(20), ENV_DL(27), ENV_C6(31), JAPANESE_POSTCARD(43), A6(70),
	DBL_JAPANESE_POSTCARD_ROTATED(82);

	public final int code;

	private PaperSize(int code) {
		this.code = code;
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(final Parcel dest, final int flags) {
		// Writes the ordinal, not code, so reordering constants changes what parcelled values
		// mean.
		dest.writeInt(ordinal());
	}

	public static final Creator<PaperSize> CREATOR = new PaperSizeCreator();

	public final String toString() {
		String name = super.toString();
		name = name.replace('_', ' ');
		if (name.length() == 0) return "";
		if (name.length() == 1) return name.toUpperCase();
		// Example: ENV_DL becomes "Env dl", A4 stays "A4".
		return name.substring(0, 1).toUpperCase() +
				name.substring(1).toLowerCase();
	}
}
