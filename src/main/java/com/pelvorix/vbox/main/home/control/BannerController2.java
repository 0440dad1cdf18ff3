/*
 * Builds and tracks the home screen's banner carousel as one process-wide instance. setup fills
 * the shared entries list once, with up to three banners chosen by SDK level, a stored
 * subscription flag and the default price config. It then hands that list to the BannerView and
 * sizes the indicator and the list around it. getEntryCount reads the same list, clearEntries
 * empties it so the next setup rebuilds, and release stops the banners' animations and drops them
 * along with the stored Context.
 */
package com.pelvorix.vbox.main.home.control;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipConfig;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.models.InviteFriendBanner;
import com.pelvorix.vbox.main.home.models.VipBanner;
import com.pelvorix.vbox.main.home.models.VipOffBanner;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.NetworkUtil;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.pelvorix.vbox.main.widgets.banner.BannerEntry;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.pelvorix.vbox.main.widgets.banner.view.PointRoundIndicatorView;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

public class BannerController2 {
    private static volatile BannerController2 instance;

    public static synchronized BannerController2 getInstance() {
        if (instance == null) {
            synchronized (BannerController2.class) {
                if (instance == null) {
                    instance = new BannerController2();
                }
            }
        }
        return instance;
    }

    private VipBanner vpnBanner;
    private InviteFriendBanner privacyBanner;
    private VipOffBanner upgradeBanner;

    List<BannerEntry> entries = new ArrayList<>();
    private Context context;


    /**
     * Does nothing unless entries is empty, so repeated calls keep the first list; call
     * clearEntries first to rebuild. Banner objects are reused across rebuilds unless release has
     * nulled them.
     */
    public void setup(BannerView bannerView, Context context, View root, RecyclerView listView) {
        this.context = context;
        if (entries.size() == 0) {
            if (privacyBanner == null) {
                privacyBanner = new InviteFriendBanner(context);
            }
            if (vpnBanner == null) {
                vpnBanner = new VipBanner(context);
            }
            if (upgradeBanner == null) {
                upgradeBanner = new VipOffBanner(context);
            }
            // The invite banner is shown only on Lollipop or later.
            if (AdEventTracker.isSdkAtLeastLollipop()) {
                entries.add(privacyBanner);
            }
            VipConfig.ProductInfo productInfo = VipManager.getDefaultPriceConfig();
            // A stored true for VPNSUBSUCCESS suppresses both the VIP banner and the discount
            // banner; the show event is reported each time the VIP banner is added.
            boolean b = PreferenceHelper.getPreferences().getBoolean("VPNSUBSUCCESS", false);
            if(!b) {
                entries.add(vpnBanner);
                ReportService.reportEvent("home_bottom_vip_banner_show");
            }
            // The discount banner also needs a default price config whose activeSwitch is on.
            // Example: flag false, Lollipop, switch on gives three entries in the order invite,
            // VIP, discount.
            if (productInfo != null && productInfo.activeSwitch && !b) {
                entries.add(upgradeBanner);
            }

            // With exactly one entry the view switches to single page mode 2, and the dot
            // indicator is attached only when there is more than one.
            if(entries.size() == 1) {
                bannerView.setSinglePageMode(2);
            }
            bannerView.setEntries(entries);
            PointRoundIndicatorView pointRoundIndicatorView = (PointRoundIndicatorView) root.findViewById(R.id.biv_indicator);
            if (entries.size() > 1) {
                bannerView.setIndicatorView(pointRoundIndicatorView);
            }
            // With nothing to show, the banner container is hidden and the list fills its parent
            // with zero margins; without a list the empty banner view stays.
            if(entries.size()==0 && listView!=null) {
                View pageView = root.findViewById(R.id.page_banner_view);
                pageView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0,0,0,0);
                listView.setLayoutParams(layoutParams);
            }

        }
    }

    public int getEntryCount() {
        return entries.size();
    }

    private void bindVpnBanner(BannerView bannerView, InviteFriendBanner entry){
        // Reuses the view stored as the entry's tag and creates one only when none is stored; a
        // null from createView leaves the banner unbound.
        View view = (View) entry.getTag();
        if(view==null) {
            view = entry.createView(bannerView);
        }
        if(view!=null) {
            ImageView gotoBtn = (ImageView) view.findViewById(R.id.banner_go_btn);
            startPulse(gotoBtn,vpnAnimator);
            view.setOnClickListener(this::onVpnClicked);
        }
    }

    /**
     * Opens the not-supported screen only for non-developer users in the China region; otherwise
     * the click does nothing.
     */
    private void onVpnClicked(View v) {
        if(!VipManager.isDeveloper() && NetworkUtil.isChinaRegion()) {
            Intent intent = new Intent(context, VpnNotSupportActivity.class);
            context.startActivity(intent);
        }
    }

    private AnimatorSet vpnAnimator;
    private AnimatorSet inviteAnimator;

    private void bindInviteBanner(BannerView bannerView, InviteFriendBanner entry){
        View view = (View) entry.getTag();
        if(view==null) {
            view = entry.createView(bannerView);
        }

        if(view!=null) {
            TextView gotoBtn = (TextView) view.findViewById(R.id.banner_invite_btn);
            startPulse(gotoBtn,inviteAnimator);
            view.setOnClickListener(this::onInviteClicked);
        }
    }

    private void onInviteClicked(View v) {
            if (!VipManager.isDeveloper() && NetworkUtil.isChinaRegion()) {
                Intent intent = new Intent(context, VpnNotSupportActivity.class);
                context.startActivity(intent);
            }

    }

    /**
     * Cancels the given set, then builds a new one that scales the target from 1.0 to 1.1 and back
     * on both axes together. The 1500 ms duration is set on the set and so applies to each child,
     * and a repeat count of 3 makes each child play four times, about six seconds in all.
     */
    private void startPulse(View target, AnimatorSet animatorSet) {
        target.clearAnimation();
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "scaleX", new float[] {1.0f, 1.1f, 1.0f});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "scaleY", new float[] {1.0f, 1.1f, 1.0f});
        animatorSet.setDuration(1500);
        animator1.setRepeatCount(3);
        animator2.setRepeatCount(3);
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
    }

    public void clearEntries() {
        if(entries!=null) {
        entries.clear();
        }
    }

    /**
     * Stops each banner's animation and nulls it together with the Context; entries is left as is,
     * so setup still skips until clearEntries runs.
     */
    public void release() {
        context = null;
        if(privacyBanner!=null) {
            privacyBanner.stopAnimation();
            privacyBanner =null;
        }
        if(upgradeBanner!=null) {
            upgradeBanner.stopAnimation();
            upgradeBanner =null;
        }
        if(vpnBanner!=null) {
            vpnBanner.stopAnimation();
            vpnBanner =null;
        }
    }
}
