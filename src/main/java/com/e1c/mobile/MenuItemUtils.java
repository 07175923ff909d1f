/*
 * Tests a menu item's category using the upper bits of its order.
 */
package com.e1c.mobile;

import android.view.Menu;
import android.view.MenuItem;

public final class MenuItemUtils {
	/**
	 * An item added in Menu.CATEGORY_ALTERNATIVE, whose category is the high part of its order.
	 */
	public static boolean isAlternateItem(MenuItem item) {
		return (item.getOrder() & Menu.CATEGORY_MASK) == Menu.CATEGORY_ALTERNATIVE;
	}
}
