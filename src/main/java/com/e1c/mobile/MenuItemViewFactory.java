/*
 * Builds new menu rows or refills reused ones; both kinds of row share fill.
 */
package com.e1c.mobile;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

/**
 * Makes the rows of a menu: a TextView for a regular item and a CheckedTextView for an alternate
 * one. style, when set, is the rows' text appearance.
 */
public final class MenuItemViewFactory {
	public final Context context;

	public MenuItemViewFactory(Context context) {
		this.context = context;
	}

	public View createItemView(MenuItem item, int style, View convertView) {
		// A convertView is cast, not checked, so it must be a row of the same kind.
		return fill(convertView != null ? (TextView) convertView : new TextView(context), item, style);
	}

	public View createAlternateItemView(MenuItem item, int style, View convertView) {
		CheckedTextView view = convertView != null ? (CheckedTextView) convertView : new CheckedTextView(context);
		// The check box image and the checked state both follow item.isChecked.
		view.setCheckMarkDrawable(item.isChecked() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		view.setChecked(item.isChecked());
		return fill(view, item, style);
	}

	private TextView fill(TextView view, MenuItem item, int style) {
		// A style of 0 leaves the view's current text appearance in place.
		if (style != 0)
			view.setTextAppearance(style);
		view.setText(item.getTitle());
		view.setEnabled(item.isEnabled());
		// setPadding takes pixels, so the padding does not scale with screen density.
		view.setPadding(24, 16, 24, 16);
		return view;
	}
}
