/*
 * Drives AnimationSet on a 100 × 100 UIView by calling frame with times counted from t0, so
 * results follow the given times rather than real time. The tests cover values at the midpoint of
 * the 1000 ms duration, end reports, setters called during an animation, removal, replacement,
 * cancel and frame bitmaps.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import org.junit.Before;
import org.junit.Test;

public class AnimationTest extends AppTestCase {
	UIView v;
	long t0;
	final Transformation t = new Transformation();

	@Before
	public void addView() {
		v = new UIView(app);
		app.addContentView(v, new LayoutParams(100, 100));
		// Runs the pending layout so the view has its 100 × 100 size before any animation reads
		// it.
		idle();
		t0 = AnimationUtils.currentAnimationTimeMillis();
	}

	void add(Animation a, long handle) {
		// Every animation lasts 1000 ms, and the other arguments are the same in all tests. handle
		// is what end reports and removals give back.
		AnimationSet.addAnimation(v, a, 1000, 0, 0, false, 9, handle);
	}

	AnimationSet frame(long time) {
		AnimationSet set = (AnimationSet) v.getAnimation();
		set.getTransformation(t0 + time, t);
		return set;
	}

	String ends() {
		return nativeCalls("NativeOnAnimationEnd").toString().replace("NativeOnAnimationEnd", "");
	}

	@Test
	public void animatesSeveralTypesOnOneViewAndReportsEachEndOnce() {
		v.setPivotX(50);
		v.setPivotY(50);
		add(AnimationSet.createAlphaAnimation(false, 0, 1, v), 1);
		add(AnimationSet.createBackgroundColorAnimation(false, 0x10203040, 0x30604080, v), 2);
		add(AnimationSet.createBorderColorAnimation(false, 0xFF00FF00, 0xFF0000FF, v), 3);
		add(AnimationSet.createBoundsAnimation(false, 0, 0, 100, 100, 0, 0, 200, 300, v), 4);
		add(AnimationSet.createPositionAnimation(false, 0, 50, 0, 80, v), 5);
		add(AnimationSet.createRotateAnimation(false, 0, 90, v), 6);
		add(AnimationSet.createScaleAnimation(false, 1, 3, 1, 3, v), 7);
		// Frames at 0 and at 500 of the 1000 ms leave every animated value at its midpoint.
		frame(0);
		frame(500);
		assertEquals(.5f, t.getAlpha(), 0);
		// Channel by channel: 0x10→0x30 gives 0x20, 0x20→0x60 gives 0x40, 0x30→0x40 gives 0x38,
		// and 0x40→0x80 gives 0x60.
		assertEquals(0x20403860, v.getBackgroundColor());
		assertEquals(0xFF008080, v.getBorderColor());
		// The size is halfway from 100 × 100 to 200 × 300, and the place is halfway from (0, 0) to
		// (50, 80).
		assertEquals("150x200 at 25,40", v.getWidth() + "x" + v.getHeight() + " at " + (int) v.getX() + "," + (int) v.getY());
		float[] p = {51, 50};
		t.getMatrix().mapPoints(p);
		// (51, 50) lies 1 to the right of the pivot. Scale 2 makes that 2, and a 45° turn gives
		// (√2, √2) from the pivot.
		assertEquals(50 + Math.sqrt(2), p[0], 1e-4);
		assertEquals(50 + Math.sqrt(2), p[1], 1e-4);
		AnimationSet.setAlpha2(v, .7f);
		AnimationSet.setScale(v, 2, 3);
		AnimationSet.setPosition2(v, 9, 8);
		frame(1000);
		frame(2000);
		// Each animation ends once, newest first, with true because it ran its full time.
		assertEquals("[(7, true), (6, true), (5, true), (4, true), (3, true), (2, true), (1, true)]", ends());
		assertEquals(.7f, v.getAlpha(), 0);
		assertEquals(3, v.getScaleY(), 0);
		assertEquals(9, v.getX(), 0);
	}

	String values() {
		return v.getAlpha() + " " + v.getScaleX() + " " + v.getX() + " " + Integer.toHexString(v.getBorderColor());
	}

	@Test
	public void valuesSetWhileAnimatingApplyAtRemoval() {
		v.setAlpha(.4f);
		add(AnimationSet.createAlphaAnimation(true, 0, 1, v), 1);
		add(AnimationSet.createScaleAnimation(false, 1, 3, 1, 3, v), 2);
		add(AnimationSet.createPositionAnimation(false, 0, 100, 0, 100, v), 3);
		add(AnimationSet.createBorderColorAnimation(false, 0, 0xFF0000FF, v), 4);
		frame(0);
		frame(500);
		AnimationSet.setAlpha2(v, .9f);
		AnimationSet.setScale(v, 2, 3);
		AnimationSet.setPosition2(v, 7, 8);
		AnimationSet.setBorderColor2(v, 0xFF00FF00);
		// While animating, view alpha stays 1 despite the earlier 0.4 and scale stays 1. x is
		// halfway to 100, and the border sits at the midpoint of 0 and 0xFF0000FF. None of the
		// setters show yet.
		assertEquals("1.0 1.0 50.0 80000080", values());
		// Removal gives back the handle the animation was added with, and 0 when no animation of
		// that type remains.
		assertEquals(1, AnimationSet.removeAlphaAnimation(v));
		assertEquals(2, AnimationSet.removeScaleAnimation(v));
		assertEquals(3, AnimationSet.removePositionAnimation(v));
		assertEquals(4, AnimationSet.removeBorderColorAnimation(v));
		assertEquals(0, AnimationSet.removeAlphaAnimation(v));
		assertEquals("0.9 2.0 7.0 ff00ff00", values());
		frame(2000);
		assertEquals("[]", ends());
	}

	@Test
	public void removalRestoresTheValuesBeforeTheAnimation() {
		v.setRotation(30);
		add(AnimationSet.createRotateAnimation(false, 0, 90, v), 1);
		AnimationSet.removeRotateAnimation(v);
		v.setRotation(0);
		add(AnimationSet.createAlphaAnimation(false, 0, 1, v), 2);
		add(AnimationSet.createRotateAnimation(false, 0, 90, v), 3);
		add(AnimationSet.createScaleAnimation(false, 1, 3, 1, 3, v), 4);
		AnimationSet.removeAlphaAnimation(v);
		AnimationSet.removeRotateAnimation(v);
		AnimationSet.removeScaleAnimation(v);
		// Removed straight after being added, the three leave alpha 1, rotation 0 and scale 1, as
		// the view had them.
		assertEquals("1.0 0.0 1.0 1.0", v.getAlpha() + " " + v.getRotation() + " " + v.getScaleX() + " " + v.getScaleY());
	}

	@Test
	public void secondOfOneTypeReplacesFirstAndCancelEndsAll() {
		add(AnimationSet.createAlphaAnimation(false, 0, 1, v), 1);
		add(AnimationSet.createPositionAnimation(false, 0, 100, 0, 100, v), 2);
		add(AnimationSet.createBackgroundColorAnimation(false, 0, 0xFF0000FE, v), 3);
		frame(0);
		frame(500);
		// Adding a type that is already running replaces it, and 1, 2 and 3 report ended false at
		// once.
		add(AnimationSet.createAlphaAnimation(true, 0, 0, v), 4);
		add(AnimationSet.createPositionAnimation(true, 0, 0, 0, 0, v), 5);
		add(AnimationSet.createBackgroundColorAnimation(true, 0, 0, v), 6);
		assertEquals("[(1, false), (2, false), (3, false)]", ends());
		AnimationSet set = frame(500);
		// At the same frame time the view keeps what the replaced animations reached: alpha 0.5, x
		// 50, and a background with alpha 0x80 and blue 0x7F, half of 0xFE.
		assertEquals(.5f, t.getAlpha(), 0);
		assertEquals(50, v.getX(), 0);
		assertEquals(0x8000007F, v.getBackgroundColor());
		set.cancel();
		// Cancel ends the rest with false, newest first, and takes the set off the view.
		assertEquals("[(1, false), (2, false), (3, false), (6, false), (5, false), (4, false)]", ends());
		assertNull(v.getAnimation());
	}

	@Test
	public void setFramesShowsFramesInTurn() {
		Bitmap[] f = new Bitmap[4];
		for (int i = 0; i < 4; i++)
			f[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		add(AnimationSet.createAlphaAnimation(false, 0, 1, v), 1);
		AnimationSet.setFrames(v, new Bitmap[] {f[0], f[1], f[2]}, new int[] {100, 50, 200});
		// Each frame's time counts from the frame where it first shows. So f0 runs until 100, f1
		// from 120 to 170, and f2 from 200 to 400, which means it still shows at 360. f0 runs
		// again from 400 to 500, and f1 shows at 520.
		long[] times = {0, 99, 120, 200, 360, 400, 520};
		int[] shown = {0, 0, 1, 2, 2, 0, 1};
		for (int i = 0; i < times.length; i++) {
			frame(times[i]);
			assertSame("at " + times[i], f[shown[i]], v.frame);
		}
		// New frames replace the sequence: the set holds only the alpha and one frame sequence,
		// and f3 shows at once.
		AnimationSet.setFrames(v, new Bitmap[] {f[3]}, new int[] {10});
		assertEquals(2, frame(600).getAnimations().size());
		assertSame(f[3], v.frame);
		AnimationSet.setFrames(v, null, null);
		assertEquals(1, AnimationSet.removeAlphaAnimation(v));
		assertEquals("[]", ends());
	}
}
