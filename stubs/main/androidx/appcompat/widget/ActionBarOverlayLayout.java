// Stand-in for androidx.appcompat's ActionBarOverlayLayout, which no registry here serves: only the
// fling state that AnimationDismissListener clears.
package androidx.appcompat.widget;

import android.view.ViewPropertyAnimator;

/**
 * Unlike androidx's ViewGroup of this name, this stub extends nothing and holds only two fields.
 */
public class ActionBarOverlayLayout {
	public ViewPropertyAnimator mCurrentActionBarTopAnimator;
	public boolean mAnimatingForFling;
}
