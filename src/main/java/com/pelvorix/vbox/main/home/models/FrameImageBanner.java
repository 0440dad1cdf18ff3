/*
 * Banner entry that inflates the frame-animation layout and plays BannerResources.BANNER_FRAMES in
 * its image view through a FrameController.
 */
package com.pelvorix.vbox.main.home.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.client.assistant.banner.BannerResources;
import com.pelvorix.vbox.main.client.assistant.banner.FrameController;
import com.pelvorix.vbox.main.widgets.banner.BannerEntry;

public class FrameImageBanner implements BannerEntry {
    private int[] frames;
    public FrameImageBanner(int[] frames){
        this.frames = frames;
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
        ImageView imageView = (ImageView) view.findViewById(R.id.banner_layout_fram_image);
        // Each call to createView builds and starts a new controller, so every created view
        // animates on its own; the controller is held only in this local variable.
        FrameController mMainFrameController = new FrameController(parent.getContext(), imageView, BannerResources.BANNER_FRAMES);
        mMainFrameController.setFrameDuration(70);
        mMainFrameController.start();
        return view;
    }

    /**
     * Always false, so the banner never treats this entry as equal to another.
     */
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
}
