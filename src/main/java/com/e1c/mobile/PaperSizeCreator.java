/*
 * Rebuilds a PaperSize from the int read as its index in values(); an index outside that range
 * throws.
 */
package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaperSizeCreator implements Parcelable.Creator<PaperSize> {
	public PaperSize createFromParcel(Parcel source) {
		return PaperSize.values()[source.readInt()];
	}

	public PaperSize[] newArray(int size) {
		return new PaperSize[size];
	}
}
