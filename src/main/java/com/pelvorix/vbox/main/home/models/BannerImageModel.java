/*
 * Banner entry that shows one drawable resource stretched to fill its ImageView with FIT_XY. The
 * title is optional through setTitle, the subtitle is always null, and the tag is the resource id
 * boxed as an Integer.
 */
package com.pelvorix.vbox.main.home.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvorix.vbox.main.widgets.banner.BannerEntry;

public class BannerImageModel implements BannerEntry {
    private String title;
    private int imageRes;
    public BannerImageModel(int imageRes){
        this.imageRes = imageRes;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Nullable
    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Nullable
    @Override
    public Object getTag() {
        return imageRes;
    }

    /**
     * Always false, so no two banner entries are ever treated as the same.
     */
    @Override
    public boolean isSameAs(BannerEntry other) {
        return false;
    }

    @NonNull
    @Override
    public View createView(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageRes);
        return imageView;
    }
}
