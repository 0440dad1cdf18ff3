/*
 * Banner entry for inviting friends: createView inflates the invite layout, starts a pulse on its
 * invite button and makes the whole view clickable. A click opens VpnNotSupportActivity for
 * non-developers in the China region and reports the banner click in every case.
 */
package com.pelvorix.vbox.main.home.models;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.util.NetworkUtil;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.pelvorix.vbox.main.widgets.banner.BannerEntry;
import com.bellevo.ui.statistics.ReportService;

public class InviteFriendBanner implements BannerEntry {
    private Context context;
    private View view;
    private AnimatorSet animator;

    public InviteFriendBanner(Context ctx) {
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
        // Null until createView runs, then the most recently created view.
        return view;
    }

    @Override
    public boolean isSameAs(BannerEntry other) {
        return false;
    }

    @NonNull
    @Override
    public View createView(ViewGroup parent) {
        // Inflates with the constructor's context and no parent, so the root's XML layout params
        // are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.banner_view_invite_friend, null, false);
        setupButtons(view);
        return view;
    }

    private void setupButtons(View view) {
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.banner_invite_btn);
            startPulse(textView, animator);
            view.setOnClickListener(v -> onInviteClick(v));
        }
    }

    private void onInviteClick(View v) {
        if (!VipManager.isDeveloper()) {
            if (NetworkUtil.isChinaRegion()) {
                Intent intent = new Intent(context, VpnNotSupportActivity.class);
                context.startActivity(intent);
            }
        }

        // Runs after the region check, whether or not an activity was started.
        ReportService.reportEvent("home_banner_click", "invite");
    }

    private void startPulse(View view, AnimatorSet animator) {
        view.clearAnimation();
        if (animator != null) {
            animator.cancel();
        }
        animator = new AnimatorSet();

        // Both axes scale from 1 to 1.1 and back together; the set's 1500 ms duration applies to
        // each child, and a repeat count of 3 plays each four times, 6000 ms in all.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.1f, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.1f, 1);
        animator.setDuration(1500);
        animator1.setRepeatCount(3);
        animator2.setRepeatCount(3);
        animator.play(animator1).with(animator2);
        animator.start();

    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
