/*
 * Implemented by each native-driven animation, which returns its own single-bit type and stores
 * the handle that finishOnSet clears.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

/**
 * An animation of AnimationSet: getAnimationType is its flag in the set, and finishOnSet ends it,
 * telling native once.
 */
public interface NativeAnimation {
	void finishOnSet(AnimationSet set, boolean animationEnded);
	int getAnimationType();
	void setNativeHandle(long nativeHandle);
	boolean isFinished();
}
