/*
 * Gives native a View it places and paints itself. setPosition moves the view through setX and
 * setY, and setBounds lays it out directly. onDraw paints the frame bitmap, stretched over the
 * whole view, and then the border, both on top of the background that View draws. The colours are
 * kept in fields so native can read them back.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * A view that native places by its frame: position is where it stands in its parent, bounds its
 * frame. It draws the frame bitmap of a FrameAnimation and a border.
 */
public class UIView extends View implements IView {
	public int backgroundColor;
	public int borderColor;
	public Bitmap frame;
	/**
	 * Width 2 with the rectangle inset by 1 in onDraw keeps the whole stroke inside the view,
	 * since a stroke is centred on its path.
	 */
	public final Paint borderPaint = new Paint();

	public UIView(Context context) {
		super(context);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	public static native void NativeOnAnimationEnd(long handle, boolean ended);

	public void setPosition(float x, float y) {
		setX(x);
		setY(y);
	}

	public void getPosition(PointF position) {
		position.set(getX(), getY());
	}

	public void getPivot(PointF pivot) {
		pivot.set(getPivotX(), getPivotY());
	}

	public void getBounds(RectF bounds) {
		bounds.set(getLeft(), getTop(), getRight(), getBottom());
	}

	public void setBounds(float left, float top, float right, float bottom) {
		// layout takes ints, so each edge rounds to the nearest: 10.5 gives 11 and 10.4 gives 10.
		layout(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int color) {
		// View has no getter for its background colour, so the value is kept here for
		// getBackgroundColor.
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int color) {
		borderColor = color;
		// The border is painted only in onDraw, so a new colour needs a redraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null)
			canvas.drawBitmap(frame, null, new RectF(0, 0, getWidth(), getHeight()), null);
		// A transparent colour, including the default 0, skips the border.
		if (Color.alpha(borderColor) != 0) {
			borderPaint.setColor(borderColor);
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
		}
	}
}
