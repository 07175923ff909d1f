/*
 * Moves a view's four edges for native. Each frame sets the interpolated left, top, right and
 * bottom on the view and keeps them in the current fields. finishOnSet puts the set's saved bounds
 * back before telling native the animation ended.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;
import mathutil.Interpolation;

public final class BoundsAnimation extends Animation implements NativeAnimation {
	public long nativeHandle;
	public IView view;
	public float fromLeft, fromTop, fromRight, fromBottom;
	public float toLeft, toTop, toRight, toBottom;
	public float currentLeft, currentTop, currentRight, currentBottom;

	public final void applyTransformation(float interpolatedTime, Transformation t) {
		// The edges go through the view's setBounds, not through the Transformation, so the matrix
		// stays unchanged.
		view.setBounds(
				currentLeft = Interpolation.lerp(toLeft, fromLeft, interpolatedTime, fromLeft),
				currentTop = Interpolation.lerp(toTop, fromTop, interpolatedTime, fromTop),
				currentRight = Interpolation.lerp(toRight, fromRight, interpolatedTime, fromRight),
				currentBottom = Interpolation.lerp(toBottom, fromBottom, interpolatedTime, fromBottom)
		);
	}

	@Override
	public final boolean isFinished() {
		return false;
	}

	public final boolean willChangeTransformationMatrix() {
		return false;
	}

	@Override
	public final void finishOnSet(AnimationSet set, boolean animationEnded) {
		if (nativeHandle != 0) {
			set.view.setBounds(set.left, set.top, set.right, set.bottom);
			UIView.NativeOnAnimationEnd(nativeHandle, animationEnded);
			// Zeroing the handle makes any later finishOnSet do nothing, so native is told only
			// once.
			nativeHandle = 0;
		}
	}

	@Override
	public final int getAnimationType() {
		return 8;
	}

	@Override
	public final void setNativeHandle(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}
}
