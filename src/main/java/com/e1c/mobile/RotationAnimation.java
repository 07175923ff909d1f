/*
 * Rotates a view between two angles through the transformation matrix, around the view's pivot
 * scaled by a factor supplied per frame, and reports completion once to native code.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;
import mathutil.Interpolation;

public final class RotationAnimation extends Animation implements NativeAnimation {
	public IView view;
	public float pivotScale;
	public long nativeHandle;

	/**
	 * Shared by every instance and overwritten on each frame, so its value only holds within one
	 * applyTransformation call.
	 */
	public static final PointF tmpPivot = new PointF();
	public float currentDegrees;
	public float fromDegrees, toDegrees;

	/**
	 * Stores the scale before calling super, because super calls applyTransformation, which reads
	 * pivotScale.
	 */
	public boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
		this.pivotScale = scale;
		return super.getTransformation(currentTime, outTransformation);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	public void applyTransformation(float interpolatedTime, Transformation t) {
		final float degrees = currentDegrees = Interpolation.lerp(toDegrees, fromDegrees, interpolatedTime, fromDegrees);
		view.getPivot(tmpPivot);
		// A zero pivot rotates about the origin; otherwise the pivot is scaled, e.g. pivot (50,
		// 20) with scale 2 rotates about (100, 40).
		if (tmpPivot.x == 0f && tmpPivot.y == 0f) {
			t.getMatrix().setRotate(degrees);
		} else t.getMatrix().setRotate(degrees, tmpPivot.x * pivotScale, tmpPivot.y * pivotScale);
	}

	@Override
	public int getAnimationType() {
		return 32;
	}

	@Override
	public void setNativeHandle(long handle) {
		nativeHandle = handle;
	}

	@Override
	public void finishOnSet(AnimationSet set, boolean animationEnded) {
		if (nativeHandle != 0) {
			((View) set.view).setRotation(set.savedRotation);
			UIView.NativeOnAnimationEnd(nativeHandle, animationEnded);
			nativeHandle = 0;
		}
	}
}
