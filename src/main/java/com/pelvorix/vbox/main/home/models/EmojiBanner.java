/*
 * Banner entry whose view is the frame-animation layout, padded 30dp at the sides and 200dp at the
 * top, with 25 emoji images added that drift down and sideways in endless linear loops.
 */
package com.pelvorix.vbox.main.home.models;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.widgets.banner.BannerEntry;
import com.bellevo.ui.task.CommonUtils;

public class EmojiBanner implements BannerEntry {
    private int type;
    public EmojiBanner(int type){
        this.type = type;
    }
    @Nullable
    @Override
    public CharSequence getTitle() {
        return null;
    }

    @NonNull
    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout_framanimation, parent, false);
        view.setPadding(AppUtils.dpToPx(30),AppUtils.dpToPx(200),AppUtils.dpToPx(30) ,0);
        addEmojiViews((ViewGroup) view, parent.getContext());
        return view;
    }

    @Override
    public boolean isSameAs(BannerEntry other) {
        return false;
    }

    @Nullable
    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Nullable
    @Override
    public Object getTag() {
        return null;
    }
    @SuppressLint({"ResourceAsColor", "WrongConstant"})
    private void addEmojiViews( ViewGroup parent, Context context) {
        for (int i=0;i<25;i++){
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(70,70));
            imageView.setBackgroundColor(android.R.color.transparent);
            imageView.getBackground().setAlpha(245);
            imageView.setImageResource(R.drawable.emojoy_small);
            // The start y is a random point above the screen, up to 2.5 screen widths high. With a
            // 1080 px wide, 1920 px high screen and a random value of 0.5, the start is -1350, the
            // end 1920, and the fall lasts 1920 + 1350 + 2000 = 5270 ms, about one pixel per
            // millisecond plus a fixed two seconds.
            int count = ((int) (Math.random() * 2.5 * (double) CommonUtils.getScreenWidth(context) + (double) imageView.getHeight())) * -1;
            int maxBottom = CommonUtils.getScreenHeight(context) + imageView.getHeight();
            ObjectAnimator animatory = ObjectAnimator.ofFloat(imageView, "y", count, maxBottom);
            animatory.setInterpolator(new LinearInterpolator());
            long duration = maxBottom - count + 2000;
            animatory.setDuration(duration);
            animatory.setRepeatCount(-1);
            animatory.setRepeatMode(ValueAnimator.INFINITE);
            animatory.start();

            // Horizontal drift runs between two independent random points across the screen width
            // over the same duration as the fall, so both motions loop together.
            int left = (int) (Math.random() * (double) CommonUtils.getScreenWidth(context));
            int right = (int) (Math.random() * (double) CommonUtils.getScreenWidth(context));
            ObjectAnimator animatorx = ObjectAnimator.ofFloat(imageView, "x", left, right);
            animatorx.setInterpolator(new LinearInterpolator());
            animatorx.setDuration(duration);
            animatorx.setRepeatCount(-1);
            animatorx.setRepeatMode(ValueAnimator.INFINITE);
            animatorx.start();
            parent.addView(imageView);
        }
    }
}
