/*
 * Animates a view's border colour through ColorAnimation and restores the set's saved border
 * colour at the end; its type flag is 4.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

public final class BorderColorAnimation extends ColorAnimation {
	public BorderColorAnimation(int fromColor, int toColor, IView view) {
		super(fromColor, toColor, view);
	}

	void apply(IView view, int color) {
		view.setBorderColor(color);
	}

	int savedColor(AnimationSet set) {
		return set.savedBorderColor;
	}

	@Override
	public int getAnimationType() {
		return 4;
	}
}
