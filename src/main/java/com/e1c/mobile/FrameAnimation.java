/*
 * Picks the frame that matches the elapsed share of the total time and swaps the view's bitmap
 * only when the frame changes. At the end, native is told once and nothing is restored.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Shows frames in turn on a UIView: frame i until its cumulative end time frameDurations[i].
 */
public final class FrameAnimation extends Animation implements NativeAnimation {
	public UIView view;
	public Bitmap[] frames;
	public int[] frameDurations;
	public long nativeHandle;

	public final void applyTransformation(float interpolatedTime, Transformation t) {
		// The last cumulative end time is the total. With frameDurations {100, 250, 400} and
		// interpolatedTime 0.5, time is 200, and the loop stops at i = 1 because 200 < 250.
		float time = interpolatedTime * frameDurations[frameDurations.length - 1];
		int i = 0;
		// The bound stops at the last frame, so a time at or past the end shows that frame;
		// frameDurations needs at least frames.length - 1 entries.
		while (i < frames.length - 1 && time >= frameDurations[i])
			i++;
		if (view.frame != frames[i]) {
			view.frame = frames[i];
			// A redraw is requested only on an actual frame change.
			view.invalidate();
		}
	}

	@Override
	public final boolean isFinished() {
		return false;
	}

	public final boolean willChangeTransformationMatrix() {
		return false;
	}

	public final boolean willChangeBounds() {
		return false;
	}

	@Override
	public final void finishOnSet(AnimationSet set, boolean animationEnded) {
		if (nativeHandle != 0) {
			UIView.NativeOnAnimationEnd(nativeHandle, animationEnded);
			nativeHandle = 0;
		}
	}

	/**
	 * A flag that no other type of AnimationSet uses, so that a new frame animation replaces the
	 * old one.
	 */
	@Override
	public final int getAnimationType() {
		return 0x2000;
	}

	@Override
	public final void setNativeHandle(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}
}
