package com.renlefen.screensaver.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a touch ripple for its host view: a press starts a circle that grows from the touch point
 * over the view. A click that comes while the ripple runs is kept and performed when it ends.
 */
public class DuRippleView {
	private static final long RIPPLE_DURATION = 300;

	private final View mView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private int mCornerRadius;
	private int mBackground;
	private int mColor;
	private float mCenterX;
	private float mCenterY;
	private float mRadius;
	private ValueAnimator mAnimator;
	private boolean mDisabled;
	private boolean mClickPending;

	public DuRippleView(View view) {
		mView = view;
	}

	public void setRippleCornerRadius(int radius) {
		mCornerRadius = radius;
	}

	public void setRippleBackground(int color) {
		mBackground = color;
	}

	public void setRippleColor(int color) {
		mColor = color;
	}

	public void onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startRipple(event.getX(), event.getY());
		}
	}

	/**
	 * A ripple from the view's centre, with no touch, to guide the user.
	 */
	public void drawGuideRipple() {
		startRipple(mView.getWidth() / 2f, mView.getHeight() / 2f);
	}

	private void startRipple(float x, float y) {
		if (mDisabled) {
			return;
		}
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mCenterX = x;
		mCenterY = y;
		float maxRadius = (float) Math.hypot(Math.max(x, mView.getWidth() - x), Math.max(y, mView.getHeight() - y));
		mAnimator = ValueAnimator.ofFloat(0, maxRadius).setDuration(RIPPLE_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mRadius = (Float) animation.getAnimatedValue();
				mView.invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				mView.invalidate();
				if (mClickPending) {
					mClickPending = false;
					mView.performClick();
				}
			}
		});
		mAnimator.start();
	}

	public void draw(Canvas canvas) {
		if (!isHandleable()) {
			return;
		}
		mBounds.set(0, 0, mView.getWidth(), mView.getHeight());
		mPaint.setColor(mBackground);
		canvas.drawRoundRect(mBounds, mCornerRadius, mCornerRadius, mPaint);
		mPaint.setColor(mColor);
		canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
	}

	public boolean isHandleable() {
		return !mDisabled && mAnimator != null;
	}

	/**
	 * Keeps the click, to be performed on the view when the ripple ends.
	 */
	public void performClickAfterRipple() {
		mClickPending = true;
	}

	public void disableRipple() {
		mDisabled = true;
	}
}
