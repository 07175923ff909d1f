/*
 * Maps progress t through 3t² − 2t³: t = 0.25 gives 0.0625 × 2.5 = 0.15625, and t = 0.5 gives 0.5.
 */
package interpolator;

import android.view.animation.Interpolator;

/**
 * Eases in and out (smoothstep): starts at 0, ends at 1, with no speed at either end.
 */
public final class CustomInterpolator implements Interpolator {
	public float getInterpolation(float t) {
		return t * t * (3 - 2 * t);
	}
}
