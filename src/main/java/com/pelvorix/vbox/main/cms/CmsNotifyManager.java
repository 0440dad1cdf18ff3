/*
 * Stores CMS settings for a promotional scene notification and decides whether to post it.
 * parseData writes the switch, protection period, show cap, interval and country size into the
 * "GUIDE_NOTIFY" preferences, then calls showNotification, which other code can also call
 * directly. showNotification stops at the first gate that fails: subscribed user, switch off,
 * new-user protection, interval not elapsed, or cap reached. If every gate passes, it posts scene
 * A, B or C according to the notify test group. Each posted scene calls recordShowTime, whose
 * timestamp and counter feed the interval and cap gates of later calls.
 */
package com.pelvorix.vbox.main.cms;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.VipMember1Activity;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.NetworkUtil;
import com.pelvorix.vbox.main.util.NotificationHelper;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.bellevo.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsNotifyManager extends CmsManagerBase {
    public static String TAG2 = "CmsNotifyManager";
    /**
     * Empty until a scene is first posted in this process. It is static, so it keeps its value
     * across managers and calls, and reportAbTest ignores it while it is empty.
     */
    private static String lastAbTest = "";
    /**
     * Used both for the preference write in parseData and as the context handed to
     * showNotification.
     */
    private Context context;

    public CmsNotifyManager(Context context) {
        super(CmsConfig.appKeyT);
        this.context = context;
    }

    /**
     * Copies the five CMS fields into "GUIDE_NOTIFY". optBoolean and optInt give false and 0 for
     * missing keys, so an absent field is stored as false or 0 and the readers' defaults (true, 6
     * h, 1 h, 5 shows) stop applying. For example, a stored count of 0 blocks every show. A
     * malformed payload keeps the old values. Then a scene notification is offered under the
     * current settings. Always returns null.
     */
    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            EsLog.d("cms", "CmsNotifyManager data is " + dataJson);
            JSONObject object = new JSONObject(dataJson);
            boolean switchOn = object.optBoolean("switch");
            int protect_time = object.optInt("protect_time");
            int count = object.optInt("count");
            int interval = object.optInt("interval");
            int countrySize = object.optInt("country_size");
            EsLog.d("cms", "CmsNotifyManager data is " + switchOn + " " + protect_time + " " + count + " " + interval + "  " + countrySize);
            SharedPreferences.Editor prefs = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE).edit();
            prefs.putBoolean("guide_notify_switch", switchOn);
            prefs.putInt("guide_notify_protect_time", protect_time);
            prefs.putInt("guide_notify_count", count);
            prefs.putInt("guide_notify_interval", interval);
            prefs.putInt("country_size", countrySize);
            PrefsUtils.apply(prefs);
        } catch (JSONException e) {
            Log.d(TAG2, e.toString());
            e.printStackTrace();
        }
        // Runs even when the JSON failed to parse. The gates then use whatever values were stored
        // earlier, or the readers' defaults if nothing was ever stored.
        showNotification(context);
        return null;
    }

    public static void showNotification(Context context) {
        // A stored VPNSUBSUCCESS of true stops every later gate, so subscribed users never see a
        // scene.
        if (PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false)) {
            EsLog.d(TAG2, "sub isSub");
            return;
        }
        if (!isSwitchOn(context)) {
            EsLog.d(TAG2, "switch false");
            return;
        }

        // 检查保护期
        if (isProtected(context)) {
            EsLog.d(TAG2, "isProtected");
            return;
        }
        if (!isIntervalElapsed(context)) {
            EsLog.d(TAG2, "isInterval");
            return;
        }
        // The cap counts every scene ever recorded by recordShowTime, not shows per day or per
        // interval.
        if (isAdLimitReached(context)) {
            EsLog.d(TAG2, "isProcessAdLimit");
            return;
        }

        // Groups are matched case-sensitively. Any value other than "A", "B" or "C" posts nothing,
        // so no show time or count is recorded.
        String abTest = NotifyAbtestManager.getNotifyTestGroup();
        if (abTest.equals("A")) {
            showSceneA(context);
            lastAbTest = "A";
        } else if (abTest.equals("B")) {
            showSceneB(context);
            lastAbTest = "B";
        } else if (abTest.equals("C")) {
            showSceneC(context);
            lastAbTest = "C";
        }
        // The report names the group that was selected, so "A" or "B" is reported even when that
        // scene fell back to scene C on an older SDK.
        reportAbTest(lastAbTest);

    }

    /**
     * Sends a "scene_notification_show" event whose "abtest" field holds the group. Nothing is
     * sent for an empty group, and a JSON failure only prints its stack trace.
     */
    private static void reportAbTest(String abTest) {
        if (!TextUtils.isEmpty(abTest)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("abtest",abTest);
                ReportService.reportEvent("scene_notification_show", jsonObject);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults to true, so the prompt is enabled before any CMS payload has been stored.
     */
    private static boolean isSwitchOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        return prefs.getBoolean("guide_notify_switch", true);
    }

    /**
     * Hours between two shows, 6 until a CMS value is stored.
     */
    private static int getIntervalHours(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        return prefs.getInt("guide_notify_interval", 6);
    }

    /**
     * Compares elapsed milliseconds with the interval. With the default 6 hours the threshold is 6
     * * 3,600,000 = 21,600,000 ms. A show_time of 0, meaning never shown, passes at any current
     * time, and an interval of 0 always passes.
     */
    private static boolean isIntervalElapsed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        long lastTime = prefs.getLong("show_time", 0);
        Log.d("CmsNotifyManager", lastTime + "   " + getIntervalHours(context) * 60L * 60 * 1000 + " " + System.currentTimeMillis());
        // The 60L factor makes the product a long, so large hour values do not overflow int before
        // the comparison.
        return System.currentTimeMillis() - lastTime >= getIntervalHours(context) * 60L * 60 * 1000;
    }

    /**
     * For a new user, the protection window is guide_notify_protect_time hours, default 1. That
     * window is turned into milliseconds (1 h = 3,600,000 ms) and checked by
     * UserState.isWithinMillis.
     */
    public static boolean isProtected(Context context) {
        //老用户不做保护期
        boolean isNewUserBySystem = UserState.isNewUserBySystem(context);
        if (!isNewUserBySystem) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        // The stored int is widened to long before the millisecond product.
        long hours = prefs.getInt("guide_notify_protect_time", 1);
        return UserState.isWithinMillis(hours * 60L * 60 * 1000);
    }

    /**
     * Stamps the current time for the interval gate and increments the show count for the cap
     * gate, both in a single edit. Nothing in this class resets the count.
     */
    public static void recordShowTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("show_time", System.currentTimeMillis());
        int times = prefs.getInt("ad_show_times", 0) + 1;
        // apply updates the in-memory preferences at once, so an isAdLimitReached call that
        // follows straight away already sees the new count.
        editor.putInt("ad_show_times", times).apply();

    }

    /**
     * With the default cap of 5, after five recorded shows showCount 5 >= 5 returns true, so at
     * most five scenes are posted. A stored cap of 0 is reached from the start.
     */
    public static boolean isAdLimitReached(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE);
        int showCount = prefs.getInt("ad_show_times", 0);
        EsLog.d(TAG2, "isProcessAdLimit" + showCount);
        int adLimit = prefs.getInt("guide_notify_count", 5);
        return showCount >= adLimit;
    }

    /**
     * Scene A uses a custom layout and notification id 4. Below Lollipop it posts scene C instead,
     * which then records the show time itself. Each scene has its own id (4, 5 or 6), so posting
     * one scene does not replace another, while posting the same scene again replaces its earlier
     * notification.
     */
    private static void showSceneA(Context context) {
        if (!AdEventTracker.isSdkAtLeastLollipop()) {
            showSceneC(context);
            return;
        }
        NotificationHelper notificationHelper = new NotificationHelper(context);
        RemoteViews sceneAViews = createSceneAViews(context);
        notificationHelper.setContentView(sceneAViews);
        // The "A" tag reaches VpnMainActivity as the "notify" extra, unless the China-region
        // branch is taken.
        PendingIntent vipPendingIntent = createPendingIntent(context, "A");
        notificationHelper.setContentIntent(vipPendingIntent);

        // The same scene string is used for both the title and the text.
        Notification notification = notificationHelper.buildNotification(
                context.getResources().getString(R.string.notfy_scene1),
                context.getResources().getString(R.string.notfy_scene1),
                R.mipmap.ic_launcher
        );
        notificationHelper.getNotificationManager().notify(4, notification);
        recordShowTime(context);  // 记录展示时间
    }

    /**
     * Same flow as scene A, with the notify_scene2 layout, the "B" tag and id 5. Below Lollipop it
     * also falls back to scene C.
     */
    private static void showSceneB(Context context) {
        if (!AdEventTracker.isSdkAtLeastLollipop()) {
            showSceneC(context);
            return;
        }
        NotificationHelper notificationHelper = new NotificationHelper(context);
        RemoteViews sceneViews = createSceneBViews(context);
        notificationHelper.setContentView(sceneViews);
        PendingIntent vipPendingIntent = createPendingIntent(context, "B");
        notificationHelper.setContentIntent(vipPendingIntent);

        Notification notification = notificationHelper.buildNotification(
                context.getResources().getString(R.string.notfy_scene2),
                context.getResources().getString(R.string.notfy_scene2),
                R.mipmap.ic_launcher
        );
        notificationHelper.getNotificationManager().notify(5, notification);
        recordShowTime(context);  // 记录展示时间
    }

    /**
     * Scene C opens the VIP screen rather than a VPN screen and has no SDK check, which is why it
     * serves as the fallback for A and B.
     */
    private static void showSceneC(Context context) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        RemoteViews sceneViews = createSceneCViews(context);
        notificationHelper.setContentView(sceneViews);
        PendingIntent vipPendingIntent =  createVipPendingIntent(context);
        notificationHelper.setContentIntent(vipPendingIntent);

        Notification notification = notificationHelper.buildNotification(
                context.getResources().getString(R.string.notfy_scene3),
                context.getResources().getString(R.string.notfy_scene3),
                R.mipmap.ic_launcher
        );
        notificationHelper.getNotificationManager().notify(6, notification);
        recordShowTime(context);  // 记录展示时间
    }


    private static RemoteViews createSceneAViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.notify_scene1);
    }

    private static RemoteViews createSceneBViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.notify_scene2);
    }

    private static RemoteViews createSceneCViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.notify_scene3);
    }

    /**
     * Outside developer mode, users in the China region are sent to VpnNotSupportActivity without
     * the "notify" extra. Everyone else reaches VpnMainActivity tagged with the scene group.
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a notification outside any existing
     * task.
     */
    private static PendingIntent createPendingIntent(Context context, String abTest) {
        Intent vpnIntent;
        if (!VipManager.isDeveloper() && NetworkUtil.isChinaRegion()) {
            vpnIntent = new Intent(context, VpnNotSupportActivity.class);
            vpnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            vpnIntent = new Intent(context, VpnMainActivity.class);
            vpnIntent.putExtra("notify", abTest);
            vpnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent but replaces its extras with
        // those of this intent.
        return  PendingIntent.getActivity(context, 1, vpnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Always tags the VIP screen with "C", whichever group led here.
     */
    private static PendingIntent createVipPendingIntent(Context context) {

        Intent vipIntent = new Intent(context, VipMember1Activity.class);
        vipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        vipIntent.putExtra("notify", "C");
        return PendingIntent.getActivity(context, 1, vipIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
