/*
 * A plain ListView subclass that gives menu panels their own type.
 */
package com.e1c.mobile;

import android.content.Context;
import android.widget.ListView;

/**
 * One panel of a MenuContext.
 */
public final class MenuListView extends ListView {
	public MenuListView(Context context) {
		super(context);
	}
}
