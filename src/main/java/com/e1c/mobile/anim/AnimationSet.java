/*
 * Runs a view's property animations (alpha, colors, bounds, position, rotation, scale, frames) as
 * a single Android AnimationSet, with at most one animation of each class at a time. The create
 * methods build an animation that can start from the value a running animation has reached. The
 * static addAnimation sets its timing and hands it to the set, and the set's own addAnimation
 * override records it in activeFlags. While an animation of a type is active, the static setters
 * store new values in the saved fields instead of writing them to the view. The remove methods
 * unregister the animation, restore the saved value and return the animation's native handle.
 * willChangeTransformationMatrix and willChangeBounds cache their results in activeFlags and
 * recompute only after an add or a remove marks them stale.
 */
package com.e1c.mobile.anim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.e1c.mobile.App;
import com.e1c.mobile.IView;
import com.e1c.mobile.UIView;
import com.e1c.mobile.AlphaAnimation;
import com.e1c.mobile.BackgroundColorAnimation;
import com.e1c.mobile.BorderColorAnimation;
import com.e1c.mobile.BoundsAnimation;
import com.e1c.mobile.FrameAnimation;
import com.e1c.mobile.NativeAnimation;
import com.e1c.mobile.PositionAnimation;
import com.e1c.mobile.RotationAnimation;
import com.e1c.mobile.ScaleAnimation;

import java.util.List;

import interpolator.CustomInterpolator;

@SuppressWarnings("WeakerAccess")
public class AnimationSet extends android.view.animation.AnimationSet  implements Animation.AnimationListener {
	/**
	 * These interpolators are shared by every set, so each animation that picks a type gets the
	 * same instance; the static addAnimation chooses among them by interpolatorType.
	 */
	public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
	public static final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	/**
	 * Used for any interpolatorType other than 0 to 3.
	 */
	public static final CustomInterpolator customInterpolator = new CustomInterpolator();

	/**
	 * Scratch objects that createBoundsAnimation and createPositionAnimation fill from the view,
	 * so those reads don't allocate; being static, they are shared by all callers.
	 */
	public static final RectF tempBounds = new RectF();
	public static final PointF tempPosition = new PointF();

	/**
	 * Cast to View in several places, so the object passed in must be an android View as well as
	 * an IView.
	 */
	public final IView view;
	/**
	 * Kept apart from the other children so that setFrames with null frames can find and remove
	 * it.
	 */
	public FrameAnimation frameAnimation;

	// Bits 0x01-0x40 mark the animation types present in the set;
	// 0x80/0x400 and 0x200/0x1000 cache the willChangeTransformationMatrix/willChangeBounds results.
	public int activeFlags;
	/**
	 * Alpha to restore when the alpha animation is removed; addAnimation captures it, and
	 * setAlpha2 overwrites it while that animation is active.
	 */
	public float savedAlpha;
	public float savedRotation;
	public float savedScaleX;
	public float savedScaleY;
	/**
	 * Bounds applied by removeBoundsAnimation; in this class only setBounds2 writes them.
	 */
	public float left, top, right, bottom;
	/**
	 * Position applied by removePositionAnimation; in this class only setPosition2 writes it.
	 */
	public float positionX, positionY;
	/**
	 * Written by setBackgroundColor2 while a background animation is active, and applied again on
	 * removal.
	 */
	public int savedBackgroundColor;
	public int savedBorderColor;

	public AnimationSet(IView view) {
		// false means the set does not share one interpolator, so each child keeps the one the
		// static addAnimation gave it.
		super(false);
		this.view = view;
	}

	/**
	 * While an alpha animation is active (bit 1), the value is only saved, and
	 * removeAlphaAnimation applies it later; otherwise it is written to the view.
	 */
	public static void setAlpha2(View view, float alpha) {
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null && (animationSet.activeFlags & 1) != 0) {
			animationSet.savedAlpha = alpha;
		} else {
			int sdk = Build.VERSION.SDK_INT;
			// On API 24-25 with alpha below 1, the parent gets a hardware layer if it has none and
			// any child lies partly off the left or right edge of the screen.
			if (sdk >= Build.VERSION_CODES.N && sdk <= Build.VERSION_CODES.N_MR1 && alpha < 1) {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null && parent.getLayerType() == View.LAYER_TYPE_NONE) {
					int count = parent.getChildCount();
					int[] location = new int[2];
					Point point = new Point();
					Activity activity = App.sActivity;
					// With no activity the point stays (0,0), so screenWidth is 0 and the test
					// below is true for the first child checked, which always switches the parent
					// to a hardware layer.
					if (activity != null) activity.getWindowManager().getDefaultDisplay().getRealSize(point);
					int screenWidth = point.x;
					// Example: screen width 1080 and a child at x=900 that is 200 wide gives 1100
					// >= 1080, so the layer is set. The loop stops at the first match because a
					// single layer on the parent covers every child.
					for (int i = count - 1; i >= 0; i--) {
						View child = parent.getChildAt(i);
						child.getLocationOnScreen(location);
						if (location[0] < 0 || location[0] + child.getWidth() >= screenWidth) {
							parent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
							break;
						}
					}
				}
			}
			view.setAlpha(alpha);
		}
	}

	/**
	 * With a position animation active, the target is stored in positionX/positionY for
	 * removePositionAnimation. If the animation has no start offset, the view is also put at the
	 * point the animation has reached; a delayed animation leaves the view as it is.
	 */
	public static void setPosition2(View view, float x, float y) {
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null && (animationSet.activeFlags & 0x10) != 0) {
			PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(16, PositionAnimation.class);
			if (animation.getStartOffset() == 0) ((IView) view).setPosition(animation.currentX, animation.currentY);
			animationSet.positionX = x;
			animationSet.positionY = y;
		} else ((IView) view).setPosition(x, y);
	}

	/**
	 * Same scheme as setPosition2, for bounds (bit 8): an undelayed animation puts the view at its
	 * current rectangle, and the requested bounds wait in left/top/right/bottom.
	 */
	public static void setBounds2(View view, float left, float top, float right, float bottom) {
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null && (animationSet.activeFlags & 8) != 0) {
			BoundsAnimation animation = (BoundsAnimation) animationSet.findAnimation(8, BoundsAnimation.class);
			if (animation.getStartOffset() == 0) ((IView) view).setBounds(animation.currentLeft, animation.currentTop, animation.currentRight, animation.currentBottom);
			animationSet.left = left;
			animationSet.top = top;
			animationSet.right = right;
			animationSet.bottom = bottom;
		} else ((IView) view).setBounds(left, top, right, bottom);
	}

	/**
	 * With fromCurrent, the start value is taken from a running alpha animation's currentAlpha, so
	 * the new animation continues from where the old one visibly is; with no such animation, it
	 * comes from the view.
	 */
	public static Animation createAlphaAnimation(boolean fromCurrent, float fromAlpha, float toAlpha, View view) {
		if (fromCurrent) {
			AnimationSet animationSet = (AnimationSet) view.getAnimation();
			if (animationSet != null) {
				AlphaAnimation animation = (AlphaAnimation) animationSet.findAnimation(1, AlphaAnimation.class);
				if (animation != null) fromAlpha = animation.currentAlpha;
				else fromAlpha = view.getAlpha();
			} else fromAlpha = view.getAlpha();
		}
		AlphaAnimation animation = new AlphaAnimation();
		animation.fromAlpha = fromAlpha;
		// currentAlpha starts at fromAlpha, so a fromCurrent read made before the first frame gets
		// the start value.
		animation.currentAlpha = fromAlpha;
		animation.toAlpha = toAlpha;
		animation.setFillBefore(false);
		return animation;
	}

	/**
	 * fromCurrent takes the running background animation's color, or else the view's background
	 * color.
	 */
	public static Animation createBackgroundColorAnimation(boolean fromCurrent, int fromColor, int toColor, IView view) {
		if (fromCurrent) {
			AnimationSet animationSet = (AnimationSet) view.getAnimation();
			if (animationSet != null) {
				BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet.findAnimation(2, BackgroundColorAnimation.class);
				if (animation != null) fromColor = animation.color;
				else fromColor = view.getBackgroundColor();
			} else fromColor = view.getBackgroundColor();
		}
		return new BackgroundColorAnimation(fromColor, toColor, view);
	}

	/**
	 * Same as createBackgroundColorAnimation, using bit 4 and the border color.
	 */
	public static Animation createBorderColorAnimation(boolean fromCurrent, int fromColor, int toColor, IView view) {
		if (fromCurrent) {
			AnimationSet animationSet = (AnimationSet) view.getAnimation();
			if (animationSet != null) {
				BorderColorAnimation animation = (BorderColorAnimation) animationSet.findAnimation(4, BorderColorAnimation.class);
				if (animation != null) fromColor = animation.color;
				else fromColor = view.getBorderColor();
			} else fromColor = view.getBorderColor();
		}
		return new BorderColorAnimation(fromColor, toColor, view);
	}

	/**
	 * fromCurrent replaces all four start edges, from a running bounds animation's current
	 * rectangle or from the view's bounds read into tempBounds.
	 */
	public static Animation createBoundsAnimation(boolean fromCurrent, float fromLeft, float fromTop, float fromRight, float fromBottom, float toLeft, float toTop, float toRight, float toBottom, IView view) {
		if (fromCurrent) {
			AnimationSet animationSet = (AnimationSet) view.getAnimation();
			RectF bounds = AnimationSet.tempBounds;
			if (animationSet != null) {
				BoundsAnimation animation = (BoundsAnimation) animationSet.findAnimation(8, BoundsAnimation.class);
				if (animation != null) {
					fromLeft = animation.currentLeft;
					fromTop = animation.currentTop;
					fromRight = animation.currentRight;
					fromBottom = animation.currentBottom;
				} else {
					view.getBounds(bounds);
					fromLeft = bounds.left;
					fromTop = bounds.top;
					fromRight = bounds.right;
					fromBottom = bounds.bottom;
				}
			} else {
				view.getBounds(bounds);
				fromLeft = bounds.left;
				fromTop = bounds.top;
				fromRight = bounds.right;
				fromBottom = bounds.bottom;
			}
		}
		BoundsAnimation animation = new BoundsAnimation();
		animation.fromLeft = fromLeft;
		// Each current edge starts at its from edge, so setBounds2 and a later fromCurrent read
		// have a valid rectangle before the first frame.
		animation.currentLeft = fromLeft;
		animation.fromTop = fromTop;
		animation.currentTop = fromTop;
		animation.fromRight = fromRight;
		animation.currentRight = fromRight;
		animation.fromBottom = fromBottom;
		animation.currentBottom = fromBottom;
		animation.toLeft = toLeft;
		animation.toTop = toTop;
		animation.toRight = toRight;
		animation.toBottom = toBottom;
		animation.view = view;
		animation.setFillBefore(false);
		return animation;
	}

	/**
	 * fromCurrent takes the point a running position animation has reached, or else the view
	 * position read into tempPosition.
	 */
	public static Animation createPositionAnimation(boolean fromCurrent, float fromX, float toX, float fromY, float toY, IView view) {
		if (fromCurrent) {
			AnimationSet animationSet = (AnimationSet) view.getAnimation();
			PointF position = AnimationSet.tempPosition;
			if (animationSet != null) {
				PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(16, PositionAnimation.class);
				if (animation != null) {
					fromX = animation.currentX;
					fromY = animation.currentY;
				} else {
					view.getPosition(position);
					fromX = position.x;
					fromY = position.y;
				}
			} else {
				view.getPosition(position);
				fromX = position.x;
				fromY = position.y;
			}
		}
		PositionAnimation animation = new PositionAnimation();
		animation.fromX = fromX;
		animation.currentX = fromX;
		animation.fromY = fromY;
		animation.currentY = fromY;
		animation.toX = toX;
		animation.toY = toY;
		animation.view = view;
		animation.setFillBefore(false);
		return animation;
	}

	/**
	 * fromCurrent takes a running rotation's currentDegrees, or else View.getRotation.
	 */
	public static Animation createRotateAnimation(boolean fromCurrent, float fromDegrees, float toDegrees, View view) {
		if (fromCurrent) {
			AnimationSet animationSet = (AnimationSet) view.getAnimation();
			if (animationSet != null) {
				RotationAnimation animation = (RotationAnimation) animationSet.findAnimation(32, RotationAnimation.class);
				if (animation != null) fromDegrees = animation.currentDegrees;
				else fromDegrees = view.getRotation();
			} else fromDegrees = view.getRotation();
		}
		IView iView = (IView) view;
		RotationAnimation animation = new RotationAnimation();
		animation.pivotScale = 1.0F;
		animation.view = iView;
		animation.fromDegrees = fromDegrees;
		animation.currentDegrees = fromDegrees;
		animation.toDegrees = toDegrees;
		animation.setFillBefore(false);
		return animation;
	}

	/**
	 * fromCurrent takes both current scale factors of a running scale animation, or else the
	 * view's scaleX and scaleY.
	 */
	public static Animation createScaleAnimation(boolean fromCurrent, float fromX, float toX, float fromY, float toY, View view) {
		if (fromCurrent) {
			AnimationSet animationSet = (AnimationSet) view.getAnimation();
			if (animationSet != null) {
				ScaleAnimation animation = (ScaleAnimation) animationSet.findAnimation(64, ScaleAnimation.class);
				if (animation != null) {
					fromX = animation.currentX;
					fromY = animation.currentY;
				} else {
					fromX = view.getScaleX();
					fromY = view.getScaleY();
				}
			} else {
				fromX = view.getScaleX();
				fromY = view.getScaleY();
			}
		}
		IView iView = (IView) view;
		ScaleAnimation animation = new ScaleAnimation();
		animation.factor = 1.0F;
		animation.view = iView;
		animation.fromX = fromX;
		animation.currentX = fromX;
		animation.toX = toX;
		animation.fromY = fromY;
		animation.currentY = fromY;
		animation.toY = toY;
		animation.setFillBefore(false);
		return animation;
	}

	/**
	 * Each remove method follows one pattern. It unregisters the animation, which detaches this
	 * set as listener so onAnimationEnd won't run for it, and writes the saved value back to the
	 * view. It returns the animation's native handle, or 0 if no such animation is present.
	 */
	public static long removeAlphaAnimation(IView view) {
		final long nativeHandle;
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null) {
			AlphaAnimation animation = (AlphaAnimation) animationSet.findAnimation(1, AlphaAnimation.class);
			if (animation != null) {
				animationSet.unregisterAnimation(animation);
				((View) animationSet.view).setAlpha(animationSet.savedAlpha);
				nativeHandle = animation.nativeHandle;
			} else nativeHandle = 0;
		} else nativeHandle = 0;
		return nativeHandle;
	}

	/**
	 * Restores the background color last stored by setBackgroundColor2.
	 */
	public static long removeBackgroundColorAnimation(IView view) {
		final long nativeHandle;
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null) {
			BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet.findAnimation(2, BackgroundColorAnimation.class);
			if (animation != null) {
				animationSet.unregisterAnimation(animation);
				animationSet.view.setBackgroundColor(animationSet.savedBackgroundColor);
				nativeHandle = animation.nativeHandle;
			} else nativeHandle = 0;
		} else nativeHandle = 0;
		return nativeHandle;
	}

	public static long removeBorderColorAnimation(IView view) {
		final long nativeHandle;
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null) {
			BorderColorAnimation animation = (BorderColorAnimation) animationSet.findAnimation(4, BorderColorAnimation.class);
			if (animation != null) {
				animationSet.unregisterAnimation(animation);
				animationSet.view.setBorderColor(animationSet.savedBorderColor);
				nativeHandle = animation.nativeHandle;
			} else nativeHandle = 0;
		} else nativeHandle = 0;
		return nativeHandle;
	}

	/**
	 * Applies the bounds last stored by setBounds2.
	 */
	public static long removeBoundsAnimation(IView view) {
		final long nativeHandle;
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null) {
			BoundsAnimation animation = (BoundsAnimation) animationSet.findAnimation(8, BoundsAnimation.class);
			if (animation != null) {
				animationSet.unregisterAnimation(animation);
				animationSet.view.setBounds(animationSet.left, animationSet.top, animationSet.right, animationSet.bottom);
				nativeHandle = animation.nativeHandle;
			} else nativeHandle = 0;
		} else nativeHandle = 0;
		return nativeHandle;
	}

	public static long removePositionAnimation(IView view) {
		final long nativeHandle;
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null) {
			PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(16, PositionAnimation.class);
			if (animation != null) {
				animationSet.unregisterAnimation(animation);
				animationSet.view.setPosition(animationSet.positionX, animationSet.positionY);
				nativeHandle = animation.nativeHandle;
			} else nativeHandle = 0;
		} else nativeHandle = 0;
		return nativeHandle;
	}

	/**
	 * Restores the rotation captured by addAnimation or later stored by setRotation2.
	 */
	public static long removeRotateAnimation(IView view) {
		final long nativeHandle;
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null) {
			RotationAnimation animation = (RotationAnimation) animationSet.findAnimation(32, RotationAnimation.class);
			if (animation != null) {
				animationSet.unregisterAnimation(animation);
				((View) animationSet.view).setRotation(animationSet.savedRotation);
				nativeHandle = animation.nativeHandle;
			} else nativeHandle = 0;
		} else nativeHandle = 0;
		return nativeHandle;
	}

	/**
	 * Both scale factors are restored from the pair captured by addAnimation or stored by
	 * setScale.
	 */
	public static long removeScaleAnimation(IView view) {
		final long nativeHandle;
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null) {
			ScaleAnimation animation = (ScaleAnimation) animationSet.findAnimation(64, ScaleAnimation.class);
			if (animation != null) {
				animationSet.unregisterAnimation(animation);
				View realView = (View) animationSet.view;
				realView.setScaleX(animationSet.savedScaleX);
				realView.setScaleY(animationSet.savedScaleY);
				nativeHandle = animation.nativeHandle;
			} else nativeHandle = 0;
		} else nativeHandle = 0;
		return nativeHandle;
	}

	/**
	 * While a background animation is active, an undelayed one keeps the view at its current
	 * animated color, and the new color waits in savedBackgroundColor.
	 */
	public static void setBackgroundColor2(View view, int color) {
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null && (animationSet.activeFlags & 2) != 0) {
			BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet.findAnimation(2, BackgroundColorAnimation.class);
			if (animation.getStartOffset() == 0) ((IView) view).setBackgroundColor(animation.color);
			animationSet.savedBackgroundColor = color;
		} else view.setBackgroundColor(color);
	}

	/**
	 * Makes sure the view has a started AnimationSet: a new one is created and attached, and an
	 * ended one is started again. Non-null frames add a looping frame animation, and null frames
	 * remove the present one.
	 */
	public static void setFrames(UIView view, Bitmap[] frames, int[] durations) {
		Animation rawAnimation = view.getAnimation();
		if (!(rawAnimation instanceof AnimationSet)) {
			rawAnimation = new AnimationSet(view);
			view.setAnimation(rawAnimation);
			rawAnimation.start();
		} else if (rawAnimation.hasEnded()) rawAnimation.start();
		AnimationSet animationSet = (AnimationSet) rawAnimation;
		if (frames != null) {
			FrameAnimation frameAnimation = new FrameAnimation();
			frameAnimation.view = view;
			frameAnimation.frames = frames;
			frameAnimation.frameDurations = durations;
			frameAnimation.setFillAfter(false);
			frameAnimation.setStartOffset(0);
			frameAnimation.setRepeatCount(Animation.INFINITE);
			frameAnimation.setRepeatMode(Animation.RESTART);
			frameAnimation.setInterpolator(linearInterpolator);
			// durations become cumulative end times of each frame
			int duration = 0;
			// The caller's array is changed in place. Example: {100, 50, 200} becomes {100, 150,
			// 350} with a total of 350; an empty array gives a duration of 0.
			for (int i = 0; i < durations.length; i++) {
				duration += durations[i];
				durations[i] = duration;
			}
			frameAnimation.setDuration(duration);
			frameAnimation.start();
			animationSet.frameAnimation = frameAnimation;
			// The override below casts this to NativeAnimation, and it drops an earlier animation
			// of the same class only if that one's type bit is already set.
			animationSet.addAnimation(frameAnimation);
		} else if (animationSet.frameAnimation != null) {
			animationSet.unregisterAnimation(animationSet.frameAnimation);
			animationSet.frameAnimation = null;
		}
	}

	/**
	 * Bit 0x20: while rotating, the value only goes to savedRotation for removeRotateAnimation.
	 */
	public static void setRotation2(View view, float value) {
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null && (animationSet.activeFlags & 0x20) != 0) animationSet.savedRotation = value;
		else view.setRotation(value);
	}

	/**
	 * Bit 0x40: while scaling, both factors are only saved for removeScaleAnimation.
	 */
	public static void setScale(View view, float x, float y) {
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null && (animationSet.activeFlags & 0x40) != 0) {
			animationSet.savedScaleX = x;
			animationSet.savedScaleY = y;
		} else {
			view.setScaleX(x);
			view.setScaleY(y);
		}
	}

	/**
	 * Same as setBackgroundColor2, using bit 4 and the border color.
	 */
	public static void setBorderColor2(View view, int color) {
		AnimationSet animationSet = (AnimationSet) view.getAnimation();
		if (animationSet != null && (animationSet.activeFlags & 4) != 0) {
			BorderColorAnimation animation = (BorderColorAnimation) animationSet.findAnimation(4, BorderColorAnimation.class);
			if (animation.getStartOffset() == 0) ((IView) view).setBorderColor(animation.color);
			animationSet.savedBorderColor = color;
		} else ((IView) view).setBorderColor(color);
	}

	/**
	 * Sets timing on an animation from a create method and adds it to the view's set. A negative
	 * repeatCount means repeat forever, and returnToFromValue plays every other cycle backwards.
	 * If the view has no set, a new one is made, and the override attaches it to the view.
	 */
	public static void addAnimation(IView iView, Animation rawAnimation, long duration, long startOffset, int repeatCount, boolean returnToFromValue, int interpolatorType, long nativeHandle) {
		Animation rawAnimationSet = ((View) iView).getAnimation();
		boolean isAnimationSet = rawAnimationSet instanceof AnimationSet;
		((NativeAnimation) rawAnimation).setNativeHandle(nativeHandle);
		rawAnimation.setDuration(duration);
		rawAnimation.setStartOffset(startOffset);
		rawAnimation.setRepeatCount(repeatCount < 0 ? Animation.INFINITE : repeatCount);
		rawAnimation.setRepeatMode(returnToFromValue ? Animation.REVERSE : Animation.RESTART);
		switch (interpolatorType) {
			default: rawAnimation.setInterpolator(customInterpolator); break;
			case 0: rawAnimation.setInterpolator(linearInterpolator); break;
			case 1: rawAnimation.setInterpolator(accelerateInterpolator); break;
			case 2: rawAnimation.setInterpolator(decelerateInterpolator); break;
			case 3: rawAnimation.setInterpolator(accelerateDecelerateInterpolator); break;
		}
		final AnimationSet animationSet;
		if (isAnimationSet) animationSet = (AnimationSet) rawAnimationSet;
		else animationSet = new AnimationSet(iView);
		// The set listens to each child, so onAnimationEnd can unregister the child when it ends.
		rawAnimation.setAnimationListener(animationSet);
		animationSet.addAnimation(rawAnimation);
	}

	@Override
	public final void addAnimation(Animation animation) {
		// A null animation is ignored; anything else must be a NativeAnimation or the cast throws.
		if (animation == null) return;
		final NativeAnimation nativeAnimation = (NativeAnimation) animation;
		final int flag = nativeAnimation.getAnimationType();
		final Class<? extends Animation> animationClass = animation.getClass();
		// Only the first child of exactly the same class is replaced. It is unregistered before
		// finishOnSet(this, false), so its end listener no longer points at this set.
		if ((activeFlags & flag) != 0) {
			for (Animation anim : getAnimations()) {
				if (animationClass.equals(anim.getClass())) {
					unregisterAnimation(anim);
					((NativeAnimation) anim).finishOnSet(this, false);
					break;
				}
			}
		}
		// The view is reset to the neutral value (alpha 1, rotation 0, scale 1) while animating,
		// and the prior value is kept in the saved field for the matching remove method to
		// restore.
		if ((flag & 1) != 0) {
			final View view = (View) this.view;
			final float alpha = view.getAlpha();
			savedAlpha = alpha;
			if (alpha != 1) {
				view.setAlpha(1);
			}
		} else if ((flag & 0x20) != 0) {
			final View view = (View) this.view;
			final float rotation = view.getRotation();
			savedRotation = rotation;
			if (rotation != 0) {
				view.setRotation(0);
			}
		} else if ((flag & 0x40) != 0) {
			final View view = (View) this.view;
			final float scaleX = view.getScaleX();
			final float scaleY = view.getScaleY();
			savedScaleX = scaleX;
			savedScaleY = scaleY;
			if (scaleX != 1 || scaleY != 1) {
				view.setScaleX(1);
				view.setScaleY(1);
			}
		}
		activeFlags |= flag;
		super.addAnimation(animation);
		// A cached true result can only stay true after an add, so the stale bits 0x80 and 0x200
		// are set only when the cached answer is false and the new child would change it.
		if ((activeFlags & 0x400) == 0 && animation.willChangeTransformationMatrix()) activeFlags |= 0x80;
		if ((activeFlags & 0x1000) == 0 && animation.willChangeBounds()) activeFlags |= 0x200;
		if ((activeFlags & 0x800) == 0 && nativeAnimation.isFinished()) activeFlags |= 0x100;
		// Needed when a new set is made by the static addAnimation or the view's animation has
		// been replaced.
		if (view.getAnimation() != this) view.setAnimation(this);
		animation.start();
	}

	@Override
	public final void cancel() {
		if ((activeFlags & 0xff) != 0) {
			List<Animation> animations = getAnimations();
			// The loop runs backwards because unregisterAnimation removes from this same list, and
			// a forward index would skip the entry after each removal.
			for (int i = animations.size() - 1; i >= 0; i--) {
				Animation animation = animations.get(i);
				if (animation != null) {
					unregisterAnimation(animation);
					((NativeAnimation) animation).finishOnSet(this, false);
				}
			}
			// Null entries stay in the list, so in that case the set remains on the view.
			if (animations.size() != 0) return;
		}
		((View) view).clearAnimation();
	}

	/**
	 * Detaches the listener, removes the child and clears its type bit. If a cached true result
	 * depended on the removed child, the stale bit is set so the next query scans the children
	 * again.
	 */
	public final void unregisterAnimation(Animation animation) {
		if (animation != null) {
			animation.setAnimationListener(null);
			getAnimations().remove(animation);
			activeFlags &= ~(((NativeAnimation) animation).getAnimationType());
			if ((activeFlags & 0x400) == 0x400 && animation.willChangeTransformationMatrix()) activeFlags |= 0x80;
			if ((activeFlags & 0x1000) == 0x1000 && animation.willChangeBounds()) activeFlags |= 0x200;
			if ((activeFlags & 0x800) == 0x800 && ((NativeAnimation) animation).isFinished()) activeFlags |= 0x100;
		}
	}

	/**
	 * The type bit allows a quick reject. The class must match exactly, so subclasses of
	 * animationClass are not found.
	 */
	public final Animation findAnimation(int type, Class<? extends Animation> animationClass) {
		if ((activeFlags & type) != 0) {
			for (Animation animation : getAnimations()) {
				if (animationClass.equals(animation.getClass())) return animation;
			}
		}
		return null;
	}

	@Override
	public final boolean getFillAfter() {
		return (activeFlags & 0xff) != 0;
	}

	@Override
	public final boolean willChangeTransformationMatrix() {
		if ((activeFlags & 0x80) != 0) {
			activeFlags &= ~0x480;
			for (Animation animation : getAnimations()) {
				if (animation.willChangeTransformationMatrix()) {
					activeFlags |= 0x400;
					break;
				}
			}
		}
		return (activeFlags & 0x400) != 0;
	}

	@Override
	public final boolean willChangeBounds() {
		if ((activeFlags & 0x200) != 0) {
			activeFlags &= ~0x1200;
			for (Animation animation : getAnimations()) {
				if (animation.willChangeBounds()) {
					activeFlags |= 0x1000;
					break;
				}
			}
		}
		return (activeFlags & 0x1000) != 0;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		unregisterAnimation(animation);
		((NativeAnimation) animation).finishOnSet(this, true);
	}

	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
}
