/*
 * Tests the popup menu of MenuContext shown at a button anchor in App's window: row kinds and
 * placement, click delivery, the animated switch to a second panel and the fading dismiss. Frames
 * run only as test time advances: show pauses the Choreographer and idleFor steps the main looper
 * 5 ms at a time, so animations can be checked partway through. The last test drives
 * AnimationDismissListener directly.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.*;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class MenuTest extends AppTestCase {
	Button anchor;
	Menu menu;
	MenuContext m = new MenuContext();

	MenuItem item(int category, String title) {
		// The category goes in as the order argument, whose category bits mark
		// Menu.CATEGORY_ALTERNATIVE items.
		return menu.add(Menu.NONE, Menu.NONE, category, title);
	}

	/** Shows "One" and the alternate "Two" at an anchor on the gravity side of App's window. */
	void show(int gravity) {
		// With the Choreographer paused, a frame runs only when looper time reaches it.
		ShadowChoreographer.setPaused(true);
		anchor = new Button(app);
		app.addContentView(anchor, new FrameLayout.LayoutParams(100, 100, gravity));
		idleFor(20);
		menu = new PopupMenu(app, anchor).getMenu();
		m.show(anchor, Arrays.asList(item(0, "One"), item(Menu.CATEGORY_ALTERNATIVE, "Two")));
		idleFor(20);
	}

	/** Runs the frames of ms milliseconds as they come due. */
	static void idleFor(int ms) {
		// Steps of 5 ms let every frame that comes due run in turn.
		for (int i = 0; i < ms; i += 5)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
	}

	static int[] at(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	static int right(View view) {
		return at(view)[0] + view.getWidth();
	}

	@Test
	public void showsRowsOfBothKindsAtTheAnchor() {
		show(Gravity.START);
		assertTrue(m.popup.isShowing());
		TextView one = (TextView) m.firstPanel.getChildAt(0), two = (TextView) m.firstPanel.getChildAt(1);
		assertEquals(TextView.class, one.getClass());
		assertEquals("One", one.getText().toString());
		assertEquals(CheckedTextView.class, two.getClass());
		assertEquals("Two", two.getText().toString());
		// The container opens at the anchor's left edge, just below its 100 px height.
		assertArrayEquals(new int[] {at(anchor)[0], at(anchor)[1] + 100}, at(m.container));
		assertEquals(Math.max(one.getWidth(), two.getWidth()), m.container.getWidth());
	}

	@Test
	public void clickReachesListenerOnlyWhenSet() {
		show(Gravity.START);
		List<MenuItem> clicked = new ArrayList<>();
		// Only the click made while the listener is set, the one on Two, is recorded.
		m.menuItemClickListener = clicked::add;
		m.firstPanel.performItemClick(m.firstPanel.getChildAt(1), 1, 1);
		m.menuItemClickListener = null;
		m.firstPanel.performItemClick(m.firstPanel.getChildAt(0), 0, 0);
		assertEquals(1, clicked.size());
		assertEquals("Two", clicked.get(0).getTitle());
	}

	@Test
	public void switchSlidesHoldingAnchorEdgeWithAnchorOff() {
		show(Gravity.END);
		assertEquals(right(anchor), right(m.container));
		int from = m.container.getWidth();
		m.switchPanel(Arrays.asList(item(0, "A title much longer than the two rows before it")));
		idleFor(100);
		// At 100 ms the width lies between the old panel's width and the new target. The anchor is
		// disabled and the first panel still shows.
		int mid = m.container.getWidth(), to = m.secondPanel.getLayoutParams().width;
		assertFalse(anchor.isEnabled());
		assertEquals(View.VISIBLE, m.firstPanel.getVisibility());
		assertTrue(from < mid && mid < to);
		// After 300 ms in all the switch is over, and the container's right edge is back on the
		// anchor's.
		idleFor(200);
		assertTrue(anchor.isEnabled());
		assertEquals(View.GONE, m.firstPanel.getVisibility());
		assertEquals(View.VISIBLE, m.secondPanel.getVisibility());
		assertEquals(to, m.container.getWidth());
		assertEquals(right(anchor), right(m.container));
	}

	@Test
	public void dismissFadesThenDismisses() {
		show(Gravity.START);
		m.dismiss(false);
		idleFor(150);
		assertTrue(m.popup.isShowing() && m.container.getAlpha() < 1);
		idleFor(300);
		// By 450 ms the popup is gone. dismiss(false) keeps both panels in the container, while
		// dismiss(true) below empties it.
		assertFalse(m.popup.isShowing());
		assertEquals(2, m.container.getChildCount());
		show(Gravity.START);
		m.dismiss(true);
		idleFor(450);
		assertFalse(m.popup.isShowing());
		assertEquals(0, m.container.getChildCount());
	}

	@Test
	public void flingStateClearedOnEndAndCancel() {
		ActionBarOverlayLayout layout = new ActionBarOverlayLayout();
		AnimationDismissListener listener = new AnimationDismissListener(2, layout);
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.addListener(listener);
		for (int i = 0; i < 2; i++) {
			layout.mCurrentActionBarTopAnimator = app.getWindow().getDecorView().animate();
			layout.mAnimatingForFling = true;
			// The first round ends the animator by running past its default 300 ms. The second
			// round takes the cancel path by calling the listener itself.
			if (i == 0) {
				animator.start();
				idleFor(400);
			} else
				listener.onAnimationCancel(animator);
			assertNull(layout.mCurrentActionBarTopAnimator);
			assertFalse(layout.mAnimatingForFling);
		}
	}
}
