/*
 * Animates a view's background colour through ColorAnimation and restores the set's saved
 * background colour at the end; its type flag is 2.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

public final class BackgroundColorAnimation extends ColorAnimation {
	public BackgroundColorAnimation(int fromColor, int toColor, IView view) {
		super(fromColor, toColor, view);
	}

	void apply(IView view, int color) {
		view.setBackgroundColor(color);
	}

	int savedColor(AnimationSet set) {
		return set.savedBackgroundColor;
	}

	@Override
	public int getAnimationType() {
		return 2;
	}
}
