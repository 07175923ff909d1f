package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the container width between fromWidth and toWidth while holding the edge on the anchor
 * side fixed.
 */
public final class PopupSlideAnimation extends Animation
{
	public final int kind;

	public final int toWidth;
	public final int fromWidth;
	public final float nameStart;
	public final float nameEnd;
	public final MenuContext menuContext;

	public PopupSlideAnimation(final MenuContext menuContext, final int toWidth, final int fromWidth, final float nameStart, final float nameEnd, int kind)
	{
		this.kind = kind;
		this.menuContext = menuContext;
		this.toWidth = toWidth;
		this.fromWidth = fromWidth;
		this.nameStart = nameStart;
		this.nameEnd = nameEnd;		
	}

	public final void applyTransformation(float interpolatedTime,
			Transformation t)
	{
		final int toWidth = this.toWidth;
		final int fromWidth = this.fromWidth;
		final MenuContext menuContext = this.menuContext;
		final View b0 = menuContext.secondPanel;
		final View b1 = menuContext.firstPanel;
		final View container = menuContext.container;
		final float nameStart = this.nameStart;
		final float nameEnd = this.nameEnd;

		// Width goes from fromWidth to toWidth
		final int d = (int) (interpolatedTime
				* (toWidth - fromWidth)) + fromWidth;
		MenuContext.setSize(container, d,
				container.getLayoutParams().height);

		if (menuContext.isLeftAligned())
		{
			container.setX(nameStart);
			b1.setX(0);
			b0.setX(0);
		}
		else
		{
			// getWidth is the laid-out width, so it can still reflect the size from before
			// setSize. The right edge is held at nameEnd.
			final int offset = container.getWidth();
			container.setX(nameEnd - offset);
			// Panels are right-aligned in the container. kind 0 sizes the first panel by fromWidth
			// and the second by toWidth; other kinds swap them.
			if (this.kind == 0)
			{
				b1.setX(container.getWidth() - fromWidth);
				b0.setX(container.getWidth() - toWidth);
			}
			else
			{
				b1.setX(container.getWidth() - toWidth);
				b0.setX(container.getWidth() - fromWidth);
			}
		}
	}
}
