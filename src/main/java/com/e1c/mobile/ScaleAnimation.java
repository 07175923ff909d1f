/*
 * Scales a view about its pivot. The set passes its scale to getTransformation, which keeps it in
 * factor. applyTransformation interpolates the x and y scales and sets them on the matrix around
 * the pivot multiplied by factor. finishOnSet restores the view's saved scales and reports the end
 * to native once.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;
import mathutil.Interpolation;

public final class ScaleAnimation extends Animation implements NativeAnimation {
	public IView view;
	public float factor;
	public long nativeHandle;

	/**
	 * Refilled on each frame, like RotationAnimation.tmpPivot.
	 */
	public static final PointF tmpPivot = new PointF();
	/**
	 * The scales applied on the last frame.
	 */
	public float currentX, currentY;
	public float fromX, toX, fromY, toY;

	/**
	 * Keeps the scale so the next applyTransformation can multiply the pivot by it.
	 */
	public boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
		this.factor = scale;
		return super.getTransformation(currentTime, outTransformation);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	public void applyTransformation(float interpolatedTime, Transformation t) {
		currentX = Interpolation.lerp(toX, fromX, interpolatedTime, fromX);
		currentY = Interpolation.lerp(toY, fromY, interpolatedTime, fromY);
		view.getPivot(tmpPivot);
		// The pivot is multiplied by factor: a pivot of (50, 20) with a factor of 2 scales around
		// (100, 40).
		t.getMatrix().setScale(currentX, currentY, tmpPivot.x * factor, tmpPivot.y * factor);
	}

	@Override
	public int getAnimationType() {
		return 64;
	}

	@Override
	public void setNativeHandle(long handle) {
		nativeHandle = handle;
	}

	@Override
	public void finishOnSet(AnimationSet set, boolean animationEnded) {
		if (nativeHandle != 0) {
			((View) set.view).setScaleX(set.savedScaleX);
			((View) set.view).setScaleY(set.savedScaleY);
			UIView.NativeOnAnimationEnd(nativeHandle, animationEnded);
			nativeHandle = 0;
		}
	}
}
