/*
 * Fills this layout with a 5 by 5 grid of star images that each pulse in size, with a random size,
 * downward shift and speed for each star. setStarImg must be called first to set the drawable and
 * base size. show() then reads the layout's fixed pixel size, builds the grid positions and starts
 * one animator set per star. Only the last grid cell's animation ends the effect: it removes every
 * star, clears running and calls the EndCallback.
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

import java.util.Random;

public class StarFull extends RelativeLayout {

	private int mDrawWidth = 0, mDrawHeight = 0;// 图宽
	private Drawable starImgDrawable;
	private EndCallback callback;
	private boolean running;
	/**
	 * Extra cycles after the first, so the default 2 gives three pulses per star.
	 */
	private int mRepeatCount = 2;// 默认循环次数
	/**
	 * The end listener is hooked to the cell at (row-1, clom-1), so these must match the array
	 * built in createPointList.
	 */
	private int row = 5, clom = 5;// 动画点矩阵

	public StarFull(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StarFull(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarFull(Context context) {
		super(context);
	}

	public void setStarImg(int imgId, int drawWidth, int drawHeight) {
		Resources res = getResources();
		Drawable img = res.getDrawable(imgId);
		setStarImg(img, drawWidth, drawHeight); // 设置星型图
	}

	public void setStarImg(Drawable starImg, int drawWidth, int drawHeight) {
		// 0 or a negative value in either dimension falls back to the drawable's intrinsic size.
		if (drawWidth > 0 && drawHeight > 0) {
			mDrawWidth = drawWidth;
			mDrawHeight = drawHeight;
		} else {
			mDrawWidth = starImg.getIntrinsicWidth();
			mDrawHeight = starImg.getIntrinsicHeight();
		}
		this.starImgDrawable = starImg;
	}

	public void setCallback(EndCallback callback) {
		this.callback = callback;
	}

	public void setRepeatCount(int repeatCount) {
		mRepeatCount = repeatCount;
	}

	public boolean isRunning() {
		return running;
	}

	private void show(PointF[][] list) {
		running = true;
		for (int i = 0; i < list.length; i++) { // 每个点各起一个动画
			for (int j = 0; j < list[i].length; j++) {
				PointF p = list[i][j];
				// Each star gets its own ImageView, and all of them share the one drawable.
				ImageView starImgIV = new ImageView(getContext());
				starImgIV.setImageDrawable(starImgDrawable);
				starImgIV.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置缩放类型
				ObjectAnimator starImgScaleXAnimator = ObjectAnimator.ofFloat(starImgIV, "scaleX", 0.5f, 1f, 0.5f);
				ObjectAnimator starImgScaleYAnimator = ObjectAnimator.ofFloat(starImgIV, "scaleY", 0.5f, 1f, 0.5f);
				starImgScaleXAnimator.setRepeatCount(mRepeatCount);
				starImgScaleYAnimator.setRepeatCount(mRepeatCount);
				AnimatorSet animatorSet = new AnimatorSet(); // 当前动画集合
				animatorSet.playTogether(starImgScaleXAnimator, starImgScaleYAnimator);
				// time is 0 to mDrawWidth-1. E.g. with mDrawWidth 60 and time 30, the star is
				// 90x90, sits 30 pixels lower and each pulse cycle takes 1300 ms.
				int time = randomInRange(0, mDrawWidth);
				animatorSet.setDuration(time * 10 + 1000);
				LayoutParams params = new LayoutParams(mDrawWidth + time, mDrawHeight + time);
				this.addView(starImgIV, params);
				starImgIV.setX(p.x);
				starImgIV.setY(p.y + time);
				// Only the last grid cell gets the end listener. Durations are random, so other
				// stars may still be pulsing when it finishes, and clearAllAnimation removes them
				// too.
				if (i + 1 == row && j + 1 == clom) {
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
							clearAllAnimation();
							if (callback != null) {
								callback.onFinished();
							}
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
							running = false;
						}
					});
				}
				animatorSet.start();
			}
		}
	}

	public void show() {
		// Reads LayoutParams, so exact pixel sizes are needed; MATCH_PARENT and WRAP_CONTENT are
		// negative and are rejected below.
		int frameWidth = this.getLayoutParams().width; // 域宽高
		int frameHeight = this.getLayoutParams().height;
		if (mDrawWidth == 0 || frameWidth <= 0 || frameHeight <= 0) {
			Log.e("view-error", "star draw width " + mDrawWidth + " fw:" + frameWidth + " fh:" + frameHeight);
			return;
		}

		PointF[][] list = createPointList(frameWidth, frameHeight, mDrawWidth);// 动画点集合
		show(list);
	}

	/**
	 * Splits the frame into row x clom cells and centres a star horizontally in each. E.g. a
	 * 500x500 frame with drawWidth 60 gives 100x100 cells and dleft 20. Columns 1 to 4 sit at x =
	 * 100j + 20, and the tops are 20, 100, 200, 300 and 400, with the first row pinned at 20.
	 */
	private PointF[][] createPointList(int frameWidth, int frameHeight, int drawWidth) {
		PointF[][] list = new PointF[row][clom]; // 二维数组 动画点集合
		int wlen = frameWidth / clom;
		int hlen = frameHeight / row;
		int dleft = (wlen - drawWidth) / 2; // 居中位置
		for (int i = 0; i < row; i++) {
			int topOffset = i * hlen;
			if (i == 0) {
				topOffset = 20;
			}
			for (int j = 0; j < clom; j++) {
				if (j == 0) {
					// Column 0 gets a random x from 0 to drawWidth/2-1, and values above
					// drawWidth/4 are negated. With drawWidth 60 the star sits at 0..15 or
					// -16..-29, so it may extend past the left edge. drawWidth must be at least 2,
					// or randomInRange throws.
					int offset = randomInRange(0, drawWidth / 2);
					if (offset > drawWidth / 4) {
						offset = -1 * offset;
					}
					list[i][j] = new PointF(offset, topOffset);
				} else {
					int to = j * wlen + dleft;
					list[i][j] = new PointF(to, topOffset);
				}
			}
		}
		return list;
	}

	/**
	 * Clears each child's view animation, then removes every star so the layout is empty for the
	 * next show().
	 */
	private void clearAllAnimation() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
		}
		this.removeAllViews();
	}

	/**
	 * Swaps the bounds so maxRandom is the larger, then maps nextInt(max) into min..max. With min
	 * 0 the top is max-1; for example, (0, 60) gives 0..59. The larger bound must be positive, or
	 * nextInt throws.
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
