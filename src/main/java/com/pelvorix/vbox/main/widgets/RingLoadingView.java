/*
 * Draws a light grey ring with a darker 90° arc and, once startAnim runs, spins the arc one full
 * turn per second until stopAnim. onSizeChanged fixes the radius and the arc bounds. Each
 * animation frame updates the start angle and invalidates the view, so onDraw repaints.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvorix.vbox.main.R;

public class RingLoadingView extends View {
	private int mWidth;
	private int mHeight;

	private Paint mPaint;

	private RectF mCircleRect;
	private float mRadius;

	private float mStarAngle;
	private float mSweepAngle;

	private ValueAnimator mAnimator;

	private Context mContext;

	public RingLoadingView(Context context) {
		this(context, null);
	}

	public RingLoadingView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mSweepAngle = 90;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// The radius keeps 3 dp, the stroke width, inside half the width; the arc bounds use the
		// width on both axes.
		mRadius = mWidth / 2 - DensityUtil.dpToPx(3.0F);
		mCircleRect = new RectF(mWidth / 2 - mRadius, mWidth / 2 - mRadius, mWidth / 2 + mRadius, mWidth / 2 + mRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(DensityUtil.dpToPx(3.0F));
		mPaint.setColor(mContext.getResources().getColor(R.color.color_d6d6d6));
		canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mPaint);
		mPaint.setColor(getResources().getColor(R.color.color_919191));
		canvas.drawArc(mCircleRect, mStarAngle, mSweepAngle, false, mPaint);
	}

	public void startAnim() {
		mAnimator = ValueAnimator.ofFloat(0, 1);
		mAnimator.setDuration(1000);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setRepeatMode(ValueAnimator.RESTART);
		mAnimator.addUpdateListener(animation -> {
			// Android measures angles clockwise from 3 o'clock, so 270 starts the arc at 12
			// o'clock; a fraction of 0.25 gives 360, which wraps to 0.
			mStarAngle = 270 + (float) animation.getAnimatedValue() * 360;
			mStarAngle = mStarAngle % 360;
			invalidate();
		});
		mAnimator.start();
	}

	public void stopAnim() {
		if (mAnimator != null) {
			// Setting the repeat count to zero before cancel and end stops the infinite loop;
			// before startAnim there is no animator and nothing happens.
			mAnimator.setRepeatCount(0);
			mAnimator.cancel();
			mAnimator.end();
		}
	}

}
