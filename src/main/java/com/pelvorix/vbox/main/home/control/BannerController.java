/*
 * Decides whether a recommendation may be shown, and counts its shows and their spacing in the
 * "vip_member" preference store. shouldShowRecommend both decides and records: every true result
 * stamps the show time and raises the count, so calling it only to peek uses up a show. The limits
 * come from setIntervalTime and setMostCount, with defaults of 6 hours and 3 shows, and a test
 * flag skips every check. autoLinkVpn reads traffic and retry state from PreferenceHelper and, at
 * most once a day and five times in all, opens a dialog whose buttons start one of two VPN
 * activities.
 */
package com.pelvorix.vbox.main.home.control;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.NetworkUtil;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

/**
 * 推荐显示逻辑管理类
 * 补充说明：
 * 1. 控制显示最多显示次数，超过这个次数就不再显示；
 * 2. 控制显示的间隔时间，这样广告不会太过密集。
 */
public class BannerController {
    private String logTag = "RecomLaunchManager";

    /**
     * Keys in vipPrefs; the test flag uses the literal key "recommend_test" instead.
     */
    private String intervalKey = "interval_time";
    private String mostCountKey = "most_count";
    private String lastShowTimeKey = "last_show_time";
    private String haveShowCountKey = "have_show_count";
    private String showRecomFirstKey = "show_recom_first";

    private static volatile BannerController instance = null;

    private PreferenceStore vipPrefs;

    public static BannerController getInstance() {
        if (instance == null) {
            synchronized (BannerController.class) {
                if (instance == null) {
                    instance = new BannerController();
                }
            }
        }

        return instance;
    }

    public BannerController() {
        vipPrefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "vip_member");

    }

    /**
     * Value is in hours; storing -1 makes getIntervalTime fall back to the default.
     */
    public void setIntervalTime(int intervalTime) {
        vipPrefs.putValue(intervalKey, intervalTime);
    }

    // 默认是6小时之内不会再次显示推荐广告
    public int getIntervalTime() {
        // -1 means nothing stored. A stored 0 is returned as 0, which turns off the spacing check,
        // since no elapsed time is under zero.
        int intervalTime = (int) vipPrefs.getValue(intervalKey, -1);

        if (intervalTime != -1) {
            return intervalTime;
        } else {
            return 6;
        }
    }

    public void setMostCount(int mostCount) {

        vipPrefs.putValue(mostCountKey, mostCount);
    }

    // 默认是最多显示3次
    public int getMostCount() {
        // A stored 0 blocks every later show, because haveShowCount >= 0 always holds.
        int mostCount = (int) vipPrefs.getValue(mostCountKey, -1);

        if (mostCount != -1) {
            return mostCount;
        } else {
            return 3;
        }
    }

    public boolean shouldShowRecommend() {

        // When the test flag is on, it returns true without recording the show.
        boolean duringTest = (boolean) vipPrefs.getValue("recommend_test", false);

        if (duringTest) {
            return true;
        }

        long curTime = System.currentTimeMillis();
        // 0 means never shown; the lastShowTime != 0 clause below then skips the spacing check.
        long lastShowTime = (long) vipPrefs.getValue(lastShowTimeKey, 0l);

        int haveShowCount = (int) vipPrefs.getValue(haveShowCountKey, 0);

        // Looked up before the new-user check, but used only after it.
        EsInstalledApkInfo esInstalledApkInfo = LibAppPluginOps.getInstalledAppInfo("com.whatsapp", 0);

        boolean isNewUser = UserState.isNewUserBySystem(ESApplication.getInstance());

        boolean showRecomFirst = (boolean) vipPrefs.getValue(showRecomFirstKey, true);
        // The first call for a new user returns false and clears the flag, even if later checks
        // would pass; users who are not new never touch the flag.
        if (isNewUser && showRecomFirst) {
            vipPrefs.putValue(showRecomFirstKey, false);
            return false;
        }

        if (esInstalledApkInfo == null) {
            return false;
        }

        // Only an explicit 0 blocks; -1 (unset) and any other value let the check pass.
        int showTime = PreferenceHelper.getInstance().getInt("show_recommend_time", -1);
        if (showTime != -1) {
            if (showTime == 0) {
                return false;
            }
        }

        // Once the grant flag is true, no recommendation is shown.
        boolean acceptGrant = PreferenceHelper.getInstance().getBoolean("accept_grant_author", false);
        if (acceptGrant) {
            return false;
        }

        // Example: with the default 6 hours the window is 21,600,000 ms, so a show 5 hours ago
        // (18,000,000 ms) returns false. The 60L keeps the sum in long so large intervals do not
        // overflow int.
        if (((curTime - lastShowTime) < (getIntervalTime() * 60L * 60 * 1000))
                && (lastShowTime != 0)) {
            return false;
        }

        // Compared before the increment, so with a limit of 3 the calls that see counts 0, 1 and 2
        // return true.
        if (haveShowCount >= getMostCount()) {
            return false;
        }

        // Recorded only after every check passes, so a false result never uses up a show.
        vipPrefs.putValue(lastShowTimeKey, System.currentTimeMillis());

        vipPrefs.putValue(haveShowCountKey, ++haveShowCount);

        return true;
    }

    /**
     * 0 turns test mode on and 1 turns it off; other values leave it as it is.
     */
    public void setRecommendTest(int open) {
        if (open == 0) {
            vipPrefs.putValue("recommend_test", true);
        } else if (open == 1){
            vipPrefs.putValue("recommend_test", false);
        }

    }

    public void autoLinkVpn(Context context) {

        long l = PreferenceHelper.getInstance().getLong("VPN_REMAIN_LONG", -1);
        // Integer division by 1,048,576; an unset -1 gives 0, so the check below passes and the
        // method goes on.
        long remain = l / (1024 * 1024);

        if (remain > 50 ) {
            return;
        }


        boolean auto_link = PreferenceHelper.getInstance().getBoolean("VPN_AUTO_LINK", false);
        if (!auto_link) {
            return;
        }

        // At most five dialogs ever; the time stamp keeps them at least a day apart.
        int insufficent_count = PreferenceHelper.getInstance().getInt("LOCAL_VPN_INSFFICENT_COUNT", 0);

        long insufficent_time = PreferenceHelper.getInstance().getLong("local_vpn_insfficent_time", 0);

        if (insufficent_count >= 5) {
            return;
        }

        long curTime = System.currentTimeMillis();
        // 24 h is 86,400,000 ms, which fits in int; an unset time of 0 lets the first call
        // through.
        if (curTime - insufficent_time < ( 24 * 60 * 60 * 1000 )) {
            return;
        }

        // Count and time are saved before the dialog opens, so a dismissed dialog still uses up an
        // attempt.
        insufficent_count += 1;

        PreferenceHelper.getInstance().putInt("LOCAL_VPN_INSFFICENT_COUNT", insufficent_count);
        PreferenceHelper.getInstance().putLong("local_vpn_insfficent_time", System.currentTimeMillis());

        DialogUtils.getInstance().showInsufficientTrafficDialog(context, new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {
                // Both buttons take the same route: outside developer mode in the China region
                // they open VpnNotSupportActivity with no extra; otherwise VpnMainActivity gets
                // action 1 for confirm or 2 for subscribe.
                if ((!VipManager.isDeveloper()) && NetworkUtil.isChinaRegion()) {
                    Intent intent = new Intent(context, VpnNotSupportActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VpnMainActivity.class);
                    intent.putExtra(AppConstants.GO_VPN_MAIN_ACTION, 1);
                    context.startActivity(intent);
                }

            }

            @Override
            public void onSubscribe() {

                if ((!VipManager.isDeveloper()) && NetworkUtil.isChinaRegion()) {
                    Intent intent = new Intent(context, VpnNotSupportActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VpnMainActivity.class);
                    intent.putExtra(AppConstants.GO_VPN_MAIN_ACTION, 2);
                    context.startActivity(intent);
                }

            }
        });
    }


}
