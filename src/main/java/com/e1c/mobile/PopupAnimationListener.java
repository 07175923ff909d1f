/*
 * Drives a MenuContext's popup panels through a view Animation. On start it disables the anchor
 * and shows both panels. On end it posts a follow-up task to the container's message queue instead
 * of running that work inside the animation callback.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;

public final class PopupAnimationListener implements Animation.AnimationListener
{
    public final MenuContext menuContext;
    
    public PopupAnimationListener(MenuContext menucontext)
    {
        menuContext = menucontext;
    }
    
    public final void onAnimationEnd(Animation animation)
    {
        // Posting defers the task until after this callback has returned.
        menuContext.container.post(new AnimationEndTask(6, this));
    }
    
    public final void onAnimationRepeat(Animation animation)
    {
    }
    
    public final void onAnimationStart(Animation animation)
    {
        // The anchor is disabled during the animation, and both panels are made visible.
        menuContext.anchorView.setEnabled(false);
        menuContext.firstPanel.setVisibility(View.VISIBLE);
        menuContext.secondPanel.setVisibility(View.VISIBLE);
    }
}
