/*
 * Fades a view for native. Each frame stores the interpolated alpha in currentAlpha and puts it on
 * the Transformation. finishOnSet puts the set's saved alpha back on the view and then reports the
 * end to native.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;
import mathutil.Interpolation;

public final class AlphaAnimation extends Animation implements NativeAnimation {
	public long nativeHandle;
	public float fromAlpha, toAlpha;
	public float currentAlpha;

	public final void applyTransformation(float interpolatedTime, Transformation t) {
		// currentAlpha keeps the last value applied, so it can still be read between frames.
		t.setAlpha(currentAlpha = Interpolation.lerp(toAlpha, fromAlpha, interpolatedTime, fromAlpha));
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
			((View) set.view).setAlpha(set.savedAlpha);
			UIView.NativeOnAnimationEnd(nativeHandle, animationEnded);
			// Zeroing the handle makes any later finishOnSet do nothing, so native hears of the
			// end only once.
			nativeHandle = 0;
		}
	}

	@Override
	public final int getAnimationType() {
		return 1;
	}

	@Override
	public final void setNativeHandle(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}
}
