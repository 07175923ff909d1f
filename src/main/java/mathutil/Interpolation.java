/*
 * Linear interpolation. lerp returns base plus t times (to − from), and lerpColor runs it on each
 * 8-bit channel with rounding. So 0xFF00FF00 to 0xFF0000FF at t = 0.5 gives 0xFF008080, with 127.5
 * rounding up to 0x80.
 */
package mathutil;

public final class Interpolation {
	public static float lerp(float to, float from, float t, float base) {
		return base + (to - from) * t;
	}

	/**
	 * Moves each ARGB channel on its own from from to to.
	 */
	public static int lerpColor(int from, int to, float t) {
		int color = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			// >>> together with & 0xff reads the top byte without sign extension.
			int a = (from >>> shift) & 0xff, b = (to >>> shift) & 0xff;
			color |= (Math.round(lerp(b, a, t, a)) & 0xff) << shift;
		}
		return color;
	}
}
