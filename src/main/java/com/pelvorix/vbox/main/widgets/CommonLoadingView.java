/*
 * Draws a loading spinner that animates itself: a translucent rounded background, a faint full
 * ring and a white quarter arc whose start angle moves each frame. The rectangles it draws into
 * are built in onSizeChanged, so the view must be laid out before it can draw. startAnim clears
 * the stop flag and requests a draw, and each onDraw then requests the next frame. The loop runs
 * until stopAnim sets the flag, after which the next onDraw returns before painting anything.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.vbox.main.R;

public class CommonLoadingView extends View {

    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private float mRoundRadius;
    private RectF mBgRect;
    private float mSweepAngle;
    private float mStarAngle;
    private float mAnimatorPosition;
    private Context mContext;
    private float mRadius;
    private RectF mCircleRect;
    /**
     * Starts true, so nothing is drawn until startAnim is called.
     */
    private boolean stop = true;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mSweepAngle = 90;
        mRoundRadius = DensityUtil.dpToPx(10);
        mRadius = DensityUtil.dpToPx(13);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        mBgRect = new RectF(0, 0, mWidth, mHeight);
        int x = mWidth / 2;
        int y = mHeight / 2;
        // 绘制圆弧的外切矩形
        mCircleRect = new RectF(x - mRadius, y - mRadius, x + mRadius, y + mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (stop) {
            return;
        }

        // 画背景
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mContext.getResources().getColor(R.color.color_black_alpha_60));
        canvas.drawRoundRect(mBgRect, mRoundRadius, mRoundRadius, mPaint);

        // 画圆圈
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtil.dpToPx(3));
        mPaint.setColor(mContext.getResources().getColor(R.color.color_black_alpha_10));
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mPaint);

        mPaint.setColor(getResources().getColor(R.color.color_white));
        canvas.drawArc(mCircleRect, mStarAngle, mSweepAngle, false, mPaint);

        // The arc was already drawn with the old angle, so this value applies to the next frame.
        // The first frame starts at 0°, and the third frame starts at 280° (270 plus 10). The
        // eleventh frame wraps to 0°.
        mStarAngle = (270f + mAnimatorPosition) % 360;
        mAnimatorPosition += 10; // 旋转速度

        // Requesting a redraw from inside onDraw keeps frames coming for as long as stop stays
        // false.
        invalidate();
    }

    public void startAnim() {
        // While already running, a repeated call changes nothing.
        if (stop) {
            stop = false;
            invalidate();
        }
    }

    public void stopAnim() {
        // No redraw is requested here, so the loop ends on the frame that is already queued, which
        // returns early and leaves the spinner blank.
        stop = true;
    }
}
