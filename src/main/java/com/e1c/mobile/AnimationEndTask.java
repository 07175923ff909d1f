/*
 * Runs as a Runnable at the end of an animation and acts by kind; here only kind 6 does any work.
 */
package com.e1c.mobile;

import android.view.View;

/**
 * Kind 6 ends a panel switch of a pop-up menu (target is its PopupAnimationListener); for other
 * kinds target is the App that a DialogActionListener closes.
 */
public final class AnimationEndTask implements Runnable {
	public final int kind;
	public final Object target;

	public AnimationEndTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	public void run() {
		switch (kind) {
			case 6:
				MenuContext menu = ((PopupAnimationListener) target).menuContext;
				menu.anchorView.setEnabled(true);
				(menu.currentPanel == menu.firstPanel ? menu.secondPanel : menu.firstPanel).setVisibility(View.GONE);
				break;
		}
	}
}
