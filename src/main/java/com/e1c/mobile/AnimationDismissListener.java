/*
 * Closes out animator runs according to kind. Kinds 0 and 1 treat target as a MenuContext and
 * dismiss its popup, and kind 0 also empties the container. Any other kind treats target as an
 * ActionBarOverlayLayout and clears its running-animator reference and fling flag. On cancel, that
 * action bar reset happens only for kind 2, and every other kind gets the adapter's default
 * behaviour.
 */
package com.e1c.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class AnimationDismissListener extends AnimatorListenerAdapter
{
    public final int kind;
    public final Object target;
    
    public AnimationDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    
    public final void onAnimationEnd(Animator animator)
    {
        switch (this.kind)
        {
        case 0:
            // The popup is dismissed before the container's child views are removed.
            MenuContext menucontext = (MenuContext)this.target;
            menucontext.popup.dismiss();
            menucontext.container.removeAllViews();
            break;
        case 1:
            ((MenuContext)target).popup.dismiss();
            break;
        default:
            final ActionBarOverlayLayout actionbarview = (ActionBarOverlayLayout) target;
            // Clearing both fields leaves the layout recording no top animator and no fling in
            // progress.
            actionbarview.mCurrentActionBarTopAnimator = null;
            actionbarview.mAnimatingForFling = false;
            break;
        }
    }
    
    public void onAnimationCancel(Animator animator)
    {
        switch (this.kind)
        {
        case 2:
            final ActionBarOverlayLayout actionbarview = (ActionBarOverlayLayout) target;
            actionbarview.mCurrentActionBarTopAnimator = null;
            actionbarview.mAnimatingForFling = false;
            break;
        default:
            // Kinds 0 and 1 do nothing extra when cancelled.
            super.onAnimationCancel(animator);
            break;
        }
    }
}
