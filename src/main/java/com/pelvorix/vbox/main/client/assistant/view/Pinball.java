/*
 * Animates a single ball image inside this layout: it caroms off the right wall, the top edge and
 * the left wall, drops back to its random starting spot on the bottom, then makes two small hops
 * to the right while spinning two full turns. The ball image and its size must be set first.
 * show() then reads the layout's fixed pixel size, builds the waypoint list and plays X, Y and
 * rotation animators together. The running flag and the EndCallback report when the flight ends,
 * and the ball view is removed afterwards.
 */
package com.pelvorix.vbox.main.client.assistant.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Pinball extends RelativeLayout {

	/**
	 * Ball size in pixels, either given explicitly or taken from the drawable's intrinsic size; a
	 * width of 0 makes show() do nothing.
	 */
	private int mDrawWidth = 0, mDrawHeight = 0;
	/**
	 * Layout size read from its LayoutParams afresh on each show().
	 */
	private int mFrameWidth = 0, mFrameHeight = 0;
	private ImageView ballImg;
	private EndCallback callback;
	private boolean running;
	/**
	 * In milliseconds, applied to the X, Y and rotation animators alike.
	 */
	private long duration = 2000;// 动画时长

	public Pinball(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Pinball(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Pinball(Context context) {
		super(context);
	}

	/**
	 * Loads the drawable resource and delegates; 0 or a negative value for either size falls back
	 * to the drawable's intrinsic size.
	 */
	public void setBallImg(int imgId, int drawWidth, int drawHeight) {
		Resources res = getResources();
		Drawable img = res.getDrawable(imgId);
		setBallImg(img, drawWidth, drawHeight);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setBallImg(Drawable ballImg, int drawWidth, int drawHeight) {
		// The ImageView is created once and reused, so later calls only swap its drawable and
		// size.
		if (this.ballImg == null) {
			this.ballImg = new ImageView(getContext());
		}
		if (drawWidth > 0 && drawHeight > 0) {
			mDrawWidth = drawWidth;
			mDrawHeight = drawHeight;
		} else {
			mDrawWidth = ballImg.getIntrinsicWidth();
			mDrawHeight = ballImg.getIntrinsicHeight();
		}
		// FIT_XY stretches the drawable to exactly the size passed to addView in show().
		this.ballImg.setScaleType(ImageView.ScaleType.FIT_XY);
		this.ballImg.setImageDrawable(ballImg);
	}

	public void setCallback(EndCallback callback) {
		this.callback = callback;
	}

	public boolean isRunning() {
		return running;
	}

	public void show() {
		running = true;
		// Reads LayoutParams rather than the measured size, so the layout needs exact pixel sizes;
		// MATCH_PARENT and WRAP_CONTENT are negative and fail the check below.
		mFrameWidth = this.getLayoutParams().width; // 域宽高
		mFrameHeight = this.getLayoutParams().height;
		if (mDrawWidth == 0 || mFrameWidth <= 0 || mFrameHeight <= 0) {
			Log.e("view-error", "pinbal draw width " + mDrawWidth + " fw:" + mFrameWidth + " fh:" + mFrameHeight);
			return;
		}
		List<PointF> list = createPointList(mFrameWidth, mFrameHeight, mDrawWidth); // 动画点集合
		show(list);
	}

	private void show(List<PointF> list) {
		// A ball left over from an earlier run is detached before being re-added, because addView
		// throws if the child already has a parent.
		if (ballImg != null && ballImg.getParent() != null) {
			ballImg.clearAnimation();
			this.removeView(ballImg);
		}
		PointF p = list.get(0);
		float[] xData = new float[list.size()];
		float[] yData = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			PointF point = list.get(i);
			xData[i] = point.x;
			yData[i] = point.y;
			Log.e("pint:", " x: " + point.x + " y : " + point.y);
		}
		// The keyframes are spread evenly over the duration, so each leg of the path takes the
		// same time however long it is.
		ObjectAnimator ballXAnimator = ObjectAnimator.ofFloat(ballImg, "translationX", xData); // X轴移动动画
		ObjectAnimator ballYAnimator = ObjectAnimator.ofFloat(ballImg, "translationY", yData); // Y轴移动动画
		// 0 to 720 degrees is two full turns over the whole path.
		ObjectAnimator ballRotationAnimator = ObjectAnimator.ofFloat(ballImg, "rotation", 0, 720);// 旋转
		AnimatorSet animatorSet = new AnimatorSet(); // 当前动画集合
		animatorSet.playTogether(ballXAnimator, ballYAnimator, ballRotationAnimator);
		animatorSet.setDuration(duration);
		LayoutParams params = new LayoutParams(mDrawWidth, mDrawHeight);
		this.addView(ballImg, params);
		// The layout places the ball at its top-left corner, so these positions and the
		// translations animated above share that corner as origin.
		ballImg.setX(p.x);
		ballImg.setY(p.y);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				running = false;
				if (callback != null) {
					callback.onFinished();
				}
				Pinball.this.removeView(ballImg);
			}

			// Cancel clears the flag and removes the ball but skips the callback, which only a
			// normal end reaches.
			@Override
			public void onAnimationCancel(Animator arg0) {
				running = false;
				Pinball.this.removeView(ballImg);
			}
		});
		animatorSet.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Waypoints are top-left ball positions kept within 0..frameWidth-drawWidth horizontally, and
	 * the ball's width also serves as its height. E.g. with a 600x800 frame and drawWidth 100:
	 * maxFillWidth is 500, the start is (x1, 700) with x1 in 0..499, the wall heights y2 and y3
	 * fall in 100..600, and the top x2 falls in 100..400.
	 */
	private List<PointF> createPointList(int frameWidth, int frameHeight, int drawWidth) {
		int maxFillWidth = frameWidth - drawWidth;
		int x1 = randomInRange(0, maxFillWidth);// 在宽度范围内的可填充域上随机一点
		int y1 = frameHeight - drawWidth;// 球落在底部时的y坐标

		int x3 = frameWidth - 2 * drawWidth;// 顶部落点x的上限
		int moveY = frameHeight - 2 * drawWidth;// 球在画布上的飞行空间大小
		int y2 = randomInRange(drawWidth, moveY); // 右侧碰撞点的y坐标
		int x2 = randomInRange(drawWidth, x3); // 顶部碰撞点的x坐标
		int y3 = randomInRange(drawWidth, moveY); // 左侧碰撞点的y坐标
		List<PointF> list = new ArrayList<PointF>();
		// The first five points trace the start, right wall, top edge, left wall and the start
		// again.
		list.add(new PointF(x1, y1));
		list.add(new PointF(maxFillWidth, y2));
		list.add(new PointF(x2, 0));
		list.add(new PointF(0, y3));
		list.add(new PointF(x1, y1));
		int fillWidth1 = drawWidth / 2;
		// The remaining points are hops right of the start; each step moves 1 to drawWidth/2
		// pixels and is capped at maxFillWidth so the ball stays in the frame.
		int x4 = x1 + randomInRange(1, fillWidth1);// 在控制点右边的宽度范围画线得到x点
		if (x4 > maxFillWidth) {
			x4 = maxFillWidth;
		}
		list.add(new PointF(x4, y1 - drawWidth)); // 可以让球向上运动
		int x5 = x4 + randomInRange(1, fillWidth1);// 在控制点右边的宽度范围画线得到x点
		if (x5 > maxFillWidth) {
			x5 = maxFillWidth;
		}
		list.add(new PointF(x5, y1));
		int x6 = x5 + randomInRange(1, fillWidth1);// 在控制点右边的宽度范围画线得到x点
		if (x6 > maxFillWidth) {
			x6 = maxFillWidth;
		}
		// The second hop rises by drawWidth/3 to drawWidth/2, lower than the first hop's full
		// drawWidth.
		int y4 = y1 - randomInRange(drawWidth / 3, fillWidth1);// 让球向上运动一次
		list.add(new PointF(x6, y4)); // 可以让球向上运动
		// Mirrors the last step, so x7 lies as far right of x6 as x6 lies right of x5.
		int x7 = x6 - x5 + x6;
		if (x7 > maxFillWidth) {
			x7 = maxFillWidth;
		}
		list.add(new PointF(x7, y1));
		return list;
	}

	/**
	 * Accepts the bounds in either order: the XOR line swaps them so maxRandom holds the larger.
	 * nextInt(max) gives 0..max-1, the modulo by max-min+1 keeps that within the span, and adding
	 * min shifts it up. For example, (50, 300) gives 0..299, then 0..250 after the modulo, then
	 * 50..300. With min 0 the top is max-1, so (0, 100) gives 0..99. The larger bound must be
	 * positive, or nextInt throws IllegalArgumentException.
	 */
	private static int randomInRange(int maxRandom, int minRandom) {
		maxRandom = maxRandom > minRandom ? maxRandom : maxRandom ^ minRandom ^ (minRandom = maxRandom);
		Random random = new Random();
		int randomValue = random.nextInt(maxRandom);
		randomValue = randomValue % (maxRandom - minRandom + 1);
		randomValue = randomValue + minRandom;
		return randomValue;
	}

	/**
	 * 动画返回接口
	 */
	public interface EndCallback {
		void onFinished();
	}

	/**
	 * Claims every touch that reaches this layout, so the touch is not handed on to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
