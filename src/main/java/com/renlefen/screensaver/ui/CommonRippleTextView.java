/*
 * Text view that passes its touch events, drawing and clicks to a DuRippleView helper built around
 * itself and set up from the TBRipple styled attributes. Each touch reaches the helper before the
 * text view's own handling, and the helper paints before the text.
 */
package com.renlefen.screensaver.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renlefen.screensaver.R;

public class CommonRippleTextView extends TextView {

	private final DuRippleView mDuRippleView;
	private static final int DEFAULT_RIPPLE_BACKGROUND = 0x09000000;
	private static final int DEFAULT_RIPPLE_COLOR = 0x80000000;

	public CommonRippleTextView(Context context) {
		this(context, null);
	}

	public CommonRippleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clears the will-not-draw flag so onDraw runs and reaches the helper's draw call.
		setWillNotDraw(false);
		mDuRippleView = new DuRippleView(this);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TBRipple);
		// Unset attributes fall back to a corner radius of 0 and the two default color constants.
		int rippleCornerRadius = typedArray.getDimensionPixelSize(R.styleable.TBRipple_TBRippleCornerRadius, 0);
		int rippleBackground = typedArray.getColor(R.styleable.TBRipple_TBRippleBackground, DEFAULT_RIPPLE_BACKGROUND);
		int rippleColor = typedArray.getColor(R.styleable.TBRipple_TBRippleColor, DEFAULT_RIPPLE_COLOR);
		mDuRippleView.setRippleCornerRadius(rippleCornerRadius);
		mDuRippleView.setRippleBackground(rippleBackground);
		mDuRippleView.setRippleColor(rippleColor);

		// The TypedArray is recycled only after all three values are read.
		typedArray.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// The helper's result is ignored, so the text view's own handling alone decides whether
		// the event is consumed.
		mDuRippleView.onTouchEvent(motionEvent);
		return super.onTouchEvent(motionEvent);
	}

	public final void disableRipple() {
		mDuRippleView.disableRipple();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing the helper before super lets the text paint over it.
		mDuRippleView.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	public boolean performClick() {
		boolean handleRipple = false;
		// When the helper is handleable, the click goes to performClickAfterRipple and is reported
		// as handled without calling super here.
		if (mDuRippleView.isHandleable()) {
			handleRipple = true;
			mDuRippleView.performClickAfterRipple();
		} else
			handleRipple = super.performClick();
		return handleRipple;
	}

	public void startGuideRipple() {
		mDuRippleView.drawGuideRipple();
	}
}
