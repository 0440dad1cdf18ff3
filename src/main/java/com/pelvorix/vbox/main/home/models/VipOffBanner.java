/*
 * Banner entry for a VIP discount offer: createView inflates the offer layout, pulses its go
 * button, fills in the discount from VipManager's default price config and makes the whole view
 * clickable. A click opens VpnGudieSubActivity and then reports the banner click.
 */
package com.pelvorix.vbox.main.home.models;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.vpn.VpnGudieSubActivity;
import com.pelvorix.vbox.main.widgets.banner.BannerEntry;
import com.bellevo.ui.statistics.ReportService;

public class VipOffBanner implements BannerEntry {
    private Context context;
    private View view;
    private AnimatorSet animator;

    public VipOffBanner(Context ctx) {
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
        // Inflated with the parent's context and no parent view, and kept in view so getTag
        // returns it.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_view_activity_off, null, false);
        bindViews();
        return view;
    }

    private void bindViews() {
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.banner_go_btn);
            startPulse(imageView, animator);

            TextView tplOff = (TextView) view.findViewById(R.id.count_off);
            // discount1 is text; when it is, say, "30", the small label shows "30%" and the centre
            // label "30%OFF". A null or empty value leaves both labels as the layout defines them.
            String off = VipManager.getDefaultPriceConfig().discount1;
            TextView tplCenterOff = (TextView) view.findViewById(R.id.center_count_off);
            if (!TextUtils.isEmpty(off)) {
                tplOff.setText(off + "%");
                tplCenterOff.setText(off + "%OFF");
            }
            view.setOnClickListener(v -> openGuidePage(v));
        }
    }

    private void openGuidePage(View v) {
        Intent intent = new Intent(context, VpnGudieSubActivity.class);
        context.startActivity(intent);

        ReportService.reportEvent("home_banner_click", "vipoff");
    }

    /**
     * The pulse scales X and Y from 1 to 1.1 and back together; the 1500 ms set duration applies
     * to both children, each repeats 3 times, so four pulses take 6000 ms.
     */
    private void startPulse(View view, AnimatorSet animator) {
        view.clearAnimation();
        if (animator != null) {
            animator.cancel();
        }
        animator = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.1f, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.1f, 1);
        animator.setDuration(1500);
        animator1.setRepeatCount(3);
        animator2.setRepeatCount(3);
        animator.play(animator1).with(animator2);
        animator.start();

    }

    /**
     * Cancels the animator field only when it is non-null.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
