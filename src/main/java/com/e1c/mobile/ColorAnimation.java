/*
 * Subclasses choose the colour through apply and savedColor. Each frame blends fromColor toward
 * toColor, keeps the result in color and applies it. finishOnSet applies the set's saved colour
 * and then reports the end to native once.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;
import mathutil.Interpolation;

/**
 * Moves one colour of a view channel by channel; the subclass says which colour.
 */
public abstract class ColorAnimation extends Animation implements NativeAnimation {
	public long nativeHandle;
	public final int fromColor, toColor;
	public final IView view;
	public int color;

	public ColorAnimation(int fromColor, int toColor, IView view) {
		this.fromColor = fromColor;
		this.toColor = toColor;
		this.view = view;
		// color holds fromColor before the first frame, so a reader never sees an unset value.
		color = fromColor;
		// With fillBefore off, the view keeps its own colour until the animation's start time.
		setFillBefore(false);
	}

	abstract void apply(IView view, int color);

	abstract int savedColor(AnimationSet set);

	public final void applyTransformation(float interpolatedTime, Transformation t) {
		apply(view, color = Interpolation.lerpColor(fromColor, toColor, interpolatedTime));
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
			apply(set.view, savedColor(set));
			UIView.NativeOnAnimationEnd(nativeHandle, animationEnded);
			// Zeroing the handle turns later calls into no-ops, so native gets one end report.
			nativeHandle = 0;
		}
	}

	@Override
	public final void setNativeHandle(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}
}
