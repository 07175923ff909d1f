/*
 * Moves a view between two points by setting its position each frame instead of using the
 * transformation matrix, and reports the end once to native code through its handle.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;
import mathutil.Interpolation;

public final class PositionAnimation extends Animation implements NativeAnimation {
	public long nativeHandle;
	public float currentX;
	public float currentY;
	public IView view;
	public float fromX, fromY, toX, toY;

	/**
	 * Each frame stores the interpolated point in currentX and currentY and sets it on the view
	 * directly; the Transformation is left untouched.
	 */
	public final void applyTransformation(float interpolatedTime, Transformation t) {
		view.setPosition(
				currentX = Interpolation.lerp(toX, fromX, interpolatedTime, fromX),
				currentY = Interpolation.lerp(toY, fromY, interpolatedTime, fromY)
		);
	}

	@Override
	public final boolean isFinished() {
		return false;
	}

	public final boolean willChangeTransformationMatrix() {
		return false;
	}

	/**
	 * Snaps the view to the set's stored position and notifies native code; clearing the handle
	 * makes later calls do nothing.
	 */
	@Override
	public final void finishOnSet(AnimationSet set, boolean animationEnded) {
		if (nativeHandle != 0) {
			set.view.setPosition(set.positionX, set.positionY);
			UIView.NativeOnAnimationEnd(nativeHandle, animationEnded);
			nativeHandle = 0;
		}
	}

	@Override
	public final int getAnimationType() {
		return 16;
	}

	@Override
	public final void setNativeHandle(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}
}
