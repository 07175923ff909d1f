/*
 * Lets AnimationSet read and write a view's position, bounds and colours without knowing the
 * view's class.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.Animation;

/**
 * A view that native lays out and that AnimationSet animates.
 */
public interface IView {
	Animation getAnimation();
	void setAnimation(Animation animation);
	void setPosition(float x, float y);
	/**
	 * The getters fill an object the caller supplies, so frame code can reuse one instance.
	 */
	void getPosition(PointF position);
	void getPivot(PointF pivot);
	void getBounds(RectF bounds);
	void setBounds(float left, float top, float right, float bottom);
	int getBackgroundColor();
	void setBackgroundColor(int color);
	int getBorderColor();
	void setBorderColor(int color);
}
