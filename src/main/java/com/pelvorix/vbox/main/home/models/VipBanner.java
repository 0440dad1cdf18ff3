/*
 * Banner entry that inflates the VIP layout and turns the whole view into a button: a click
 * reports home_bottom_vip_banner_click, then opens VipMember1Activity using the constructor's
 * context.
 */
package com.pelvorix.vbox.main.home.models;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.VipMember1Activity;
import com.pelvorix.vbox.main.widgets.banner.BannerEntry;
import com.bellevo.ui.statistics.ReportService;

public class VipBanner implements BannerEntry {
    private Context context;
    private View view;
    private AnimatorSet animator;

    public VipBanner(Context ctx) {
        this.context = ctx;
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Nullable
    @Override
    public CharSequence getSubtitle() {
        return "";
    }

    @Nullable
    @Override
    public Object getTag() {
        return view;
    }

    @Override
    public boolean isSameAs(BannerEntry other) {
        return false;
    }

    @NonNull
    @Override
    public View createView(ViewGroup parent) {
        // Inflated with the parent's context but no parent view, so the root's XML layout params
        // are not applied.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_view_vip, null, false);
        bindClick();
        return view;
    }

    /**
     * Does nothing if the view is null.
     */
    private void bindClick() {
        if (view != null) {
            view.setOnClickListener(v -> openVipPage(v));
        }
    }

    private void openVipPage(View v) {
        ReportService.reportEvent("home_bottom_vip_banner_click");
        Intent intent = new Intent(context, VipMember1Activity.class);
        context.startActivity(intent);
    }

    /**
     * Cancels animator only when one has been set.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
