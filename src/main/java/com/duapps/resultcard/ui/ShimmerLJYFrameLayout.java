/*
 * Draws a gradient band in BAND_COLOR over the children after they are drawn, moved left to right
 * by a repeating animator whose value runs from 0 to 1. The animator exists only while the view is
 * attached and auto-start is set. setAutoStart, onAttachedToWindow and onDetachedFromWindow share
 * the single mAnimator field, so at most one animator runs. onSizeChanged builds the shader once
 * per size, and dispatchDraw only translates it by the current progress.
 */
package com.duapps.resultcard.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout over whose children a light band sweeps again and again while it is attached.
 */
public class ShimmerLJYFrameLayout extends FrameLayout {
    private static final long SWEEP_DURATION = 1500;
    private static final int BAND_COLOR = 0x66FFFFFF;

    private final Paint mPaint = new Paint();
    private final Matrix mBandMatrix = new Matrix();
    private ValueAnimator mAnimator;
    private boolean mAutoStart;
    private float mProgress;

    public ShimmerLJYFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
        // Starting needs a window; when the view is not yet attached, onAttachedToWindow starts
        // the animator later from mAutoStart.
        if (autoStart && isAttachedToWindow()) {
            startShimmer();
        }
    }

    private void startShimmer() {
        // Keeps repeated calls, such as setAutoStart followed by attach, from stacking a second
        // animator.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(SWEEP_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoStart) {
            startShimmer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // Nulling lets a later attach build a fresh animator, and makes dispatchDraw skip the
            // band while detached.
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band, a third of the width, starts just left of the view; each frame only moves it.
        mPaint.setShader(new LinearGradient(-w / 3f, 0, 0, 0, new int[]{0, BAND_COLOR, 0}, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No band is drawn before the first size change has set a shader, or while no animator
        // runs.
        if (mAnimator == null || mPaint.getShader() == null) {
            return;
        }
        // The shift runs from 0 to four thirds of the width, enough to carry the band fully
        // across. Example: w=300 gives a band at -100..0 in shader space, so the shift goes from 0
        // to 400 and the band ends at 300..400, past the right edge.
        mBandMatrix.setTranslate(getWidth() * 4 / 3f * mProgress, 0);
        mPaint.getShader().setLocalMatrix(mBandMatrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }
}
