/*
 * Animates the popup container's width frame by frame between two panel widths. For left-aligned
 * menus the left edge is held at leftEdge; otherwise the right edge is held at rightEdge. For
 * right alignment each panel is shifted to stay flush with the container's right side, and kind
 * picks which panel is placed by fromWidth and which by toWidth.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class PopupSlideAnimation extends Animation
{
	public final int kind;

	public final int toWidth;
	public final int fromWidth;
	public final float leftEdge;
	public final float rightEdge;
	public final MenuContext menuContext;

	public PopupSlideAnimation(final MenuContext menuContext, final int toWidth, final int fromWidth, final float leftEdge, final float rightEdge, int kind)
	{
		this.kind = kind;
		this.menuContext = menuContext;
		this.toWidth = toWidth;
		this.fromWidth = fromWidth;
		this.leftEdge = leftEdge;
		this.rightEdge = rightEdge;
	}

	public final void applyTransformation(float interpolatedTime,
			Transformation t)
	{
		final View secondPanel = menuContext.secondPanel;
		final View firstPanel = menuContext.firstPanel;
		final View container = menuContext.container;

		// Width goes from fromWidth to toWidth
		final int width = (int) (interpolatedTime
				* (toWidth - fromWidth)) + fromWidth;
		// For example, going from 200 to 300 at time 0.5 gives (int)(0.5 * 100) + 200 = 250; the
		// height is passed through unchanged.
		MenuContext.setSize(container, width,
				container.getLayoutParams().height);

		// When left-aligned, both panels sit at x 0 inside the container, so only the container is
		// moved.
		if (menuContext.isLeftAligned())
		{
			container.setX(leftEdge);
			firstPanel.setX(0);
			secondPanel.setX(0);
		}
		else
		{
			// getWidth is the laid-out width, so it can still reflect the size from before
			// setSize. The right edge is held at rightEdge.
			container.setX(rightEdge - container.getWidth());
			if (this.kind == 0)
			{
				// Kind 0 places the first panel by fromWidth and the second by toWidth. For
				// example, a container 300 wide with fromWidth 200 puts the first panel at x 100.
				firstPanel.setX(container.getWidth() - fromWidth);
				secondPanel.setX(container.getWidth() - toWidth);
			}
			else
			{
				// Other kinds swap the roles, so the first panel follows toWidth and the second
				// follows fromWidth.
				firstPanel.setX(container.getWidth() - toWidth);
				secondPanel.setX(container.getWidth() - fromWidth);
			}
		}
	}
}
