/*
 * Shows a loading screen while an app is started inside the plugin engine, and reports start
 * events along the way. The static start method checks the engine runtime, builds the app's launch
 * intent with extra bundle flags, records start analytics and opens this activity with all of it
 * as extras. On creation the activity reads those extras, redirects to the unlock screen when the
 * package is locked, picks the icon, and schedules the launch after a short wait, or later when a
 * recommendation banner is shown. A timeout posted in onResume offers a close-or-wait dialog, and
 * the first pause reports success and finishes the screen.
 */
package com.pelvorix.vbox.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.async.WorkHandler;
import com.pelvorix.vbox.main.client.assistant.banner.BannerResources;
import com.pelvorix.vbox.main.client.assistant.banner.FrameController;
import com.pelvorix.vbox.main.client.assistant.framesurfaceview.FrameSurfaceView;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.control.BannerController;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.ModuleItem;
import com.pelvorix.vbox.main.home.repo.AppRepository;
import com.pelvorix.vbox.main.lock.AppLockSharePreferences;
import com.pelvorix.vbox.main.lock.UnLockNumberActivity;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.main.widgets.RingLoadingView;
import com.bellevo.ui.inf.LibActivityManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibPackageManager;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelvorix.vbox.main.util.EventLogger;

public class LoadingActivity extends EsActivity {

    /**
     * Set by start() from its quickInstall argument and read by start()'s report and by
     * reportStartSuccess; being static, it keeps the last launch's value.
     */
    public static boolean installStartFlag = false;
    /**
     * Theme name of the last launch, static so it carries from start() into the activity; start()
     * only overwrites it when a launch bundle is given, so otherwise the previous value is reused
     * in reports.
     */
    public static String lastColorName = "";
    /**
     * The extra keys are used both when writing the intent in start() and when reading it in
     * initViews(), and the unlock redirect reuses them, so a key changed on one side breaks the
     * other.
     */
    private static final String modelArgumentKey = "MODEL_ARGUMENT";
    private static final String intentKey = "KEY_INTENT";
    private static final String userKey = "KEY_USER";
    private static final String appNameKey = "KEY_APP_NAME";
    private static final String darkTypeKey = "DARK_TYPE";
    private static final String unlockSuccessKey = "UNLCOK_SUCCESS";
    private static final String facebookPackage = "com.facebook.katana";
    private static final String launchBundleKey = "LANUCHE_BUNDLE";


    private LinearLayout loadingLayout;
    private RingLoadingView loadingRing;
    private TextView appNameView;
    private Dialog dialog;
    private Handler handler;
    private long startTime;
    private ImageView loadingIcon;
    private String packageName;
    private AppInfoModel appInfo;

    /**
     * Milliseconds before the not-responding dialog appears; onResume posts it and the Wait button
     * reposts it with the same delay. initViews raises it to 12000 for one package before onResume
     * reads it.
     */
    private long timeoutMillis = 10000;
    private String appName = "";
    private String fromTag;
    private Bundle launchBundle;
    private FrameController frameController;
    private FrameSurfaceView bannerView;
    // 发现有推荐弹框显示时，延迟执行启动
    private boolean recommendShown = false;
    // 点击推荐按钮后置为false，延迟的启动任务不再执行
    private boolean recommendPending = true;

    /**
     * A ModuleItem always targets the fixed package with its sort order as darkType; other items
     * use their own package with darkType -1. Returns with no screen when the runtime check fails
     * (after showing the install dialog) or no launch intent exists. Preference flags are only
     * added when launchBundle is non-null.
     */
    public static void start(Context context, AppItem app, int userId, boolean quickInstall, Bundle launchBundle) {
        String packageName;
        int darkType;
        if (app instanceof ModuleItem) {
            packageName = "com.whatsapp";
            darkType = ((ModuleItem) app).getSortOrder();
        } else {
            packageName = app.getPackageName();
            darkType = -1;
        }

        installStartFlag = quickInstall;
        EventLogger.mark("lanuch_app_first");

        // With the engine enabled, a runtime mismatch is tolerated as long as checkX32Exist() is
        // true; without it, any mismatch stops the launch.
        if (LibAppPluginOps.engineEnabled()) {
            if (!LibAppPluginOps.hasSameRuntime(packageName) && !LibAppPluginOps.checkX32Exist()) {
                //提示更新
                AppUtils.showInstallEngineDialog(context);
                return;
            }
        } else {
            if (!LibAppPluginOps.hasSameRuntime(packageName)) {
                //提示更新
                AppUtils.showInstallEngineDialog(context);
                return;
            }
        }

        Intent launchIntent = LibAppPluginOps.getLaunchIntent(packageName, userId);
        // A null intent ends start() silently: no screen and no report.
        if (launchIntent == null) {
            return;
        }
        if (launchBundle != null && PreferenceHelper.getInstance().getBoolean("floating_sticker_switch", false)) {
            launchBundle.putString(BundleHelper.KEY_STICKER, "sticker");
        }
        if (launchBundle != null && PreferenceHelper.getInstance().getBoolean("flotview_switch", false)) {
            launchBundle.putString(BundleHelper.KEY_FLOAT_VIEW, "floatview");
        }
        if (launchBundle != null && EventLogger.isMarked("sticker_grant_authorization")) {
            launchBundle.putString(BundleHelper.KEY_FLOAT_VIEW_GRANT, "floatviewgrant");
        }
        // The bundle rides inside the launch intent and is also passed separately under
        // launchBundleKey, so initViews can forward it to the unlock screen.
        if (launchBundle != null) {
            EsLog.e("darkmodule", "bundle is not null ");
            launchIntent.putExtras(launchBundle);
            // darkType 3 takes the theme from the bundle and -1 from the stored selection; 0, 1
            // and 2 leave lastColorName unchanged.
            if (darkType == 3) {
                lastColorName = BundleHelper.getThemeName(launchBundle);
            } else if (darkType == -1) {
                lastColorName = VipMemberManager.getInstance().getSelectedTheme();
            }
        }

        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra(modelArgumentKey, packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(intentKey, launchIntent);
        intent.putExtra(userKey, userId);
        intent.putExtra(darkTypeKey, darkType);
        intent.putExtra(launchBundleKey, launchBundle);
        intent.putExtra(appNameKey, app.getLabel());

        // Marks the launch as already unlocked so initViews skips the lock check, only for
        // darkType -1, 0 or 1 with no module tag. For example a ModuleItem with sort order 2 never
        // gets this extra and is checked against the lock list.
        if (darkType <= 1 && TextUtils.isEmpty(BundleHelper.getModuleTag(launchBundle))) {
            intent.putExtra(unlockSuccessKey, "success");
        }

        context.startActivity(intent);

        // Saved only after the activity is started, so a launch that returned early above leaves
        // the previous package stored.
        PreferenceHelper.getInstance().putString("launch_app_packagename", packageName);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package_name", packageName);
            jsonObject.put("version_code", PackageUtils.getVersionCode(packageName));
            jsonObject.put("version_code_gms", PackageUtils.getVersionCode("com.google.android.gms"));
            // "ghost" when hasFlag reports the 256 install flag set, otherwise "clone";
            // reportStartTime uses the same rule.
            String installType = "clone";
            if (BitUtils.hasFlag(app.getInstallFlags(), 256))
                installType = "ghost";

            // For the fixed package, startWith follows darkType: 1 dark, 2 gold, 3 the bundle
            // theme, otherwise lastColorName when non-empty, else "normal". For example darkType
            // -1 with a non-empty selected theme and a bundle reports that theme name.
            if (packageName.equals("com.whatsapp")) {
                if (darkType == 1) {
                    jsonObject.put("startWith", "dark");
                } else if (darkType == 2) {
                    jsonObject.put("startWith", "gold");
                } else if (darkType == 3) {
                    jsonObject.put("startWith", lastColorName);
                } else if (!TextUtils.isEmpty(lastColorName)) {
                    jsonObject.put("startWith", lastColorName);
                } else {
                    jsonObject.put("startWith", "normal");
                }
            }

            jsonObject.put("installstyle", installType);
            jsonObject.put("installSource", installStartFlag ? "installStart" : "Start");

            ReportService.reportEvent("start_app", jsonObject);
            TraceHelper.recordEvent("start_app-" + packageName);
            // Suffix 1 when isSavedDateToday() is true, 2 otherwise; the same check decides the
            // extra start_app_new reports below.
            TraceHelper.recordEvent("back_alive_real_time-" +
                    (UserState.isSavedDateToday() ? 1 : 2));
            TraceHelper.recordEvent("front_alive_real_time");
            if (UserState.isSavedDateToday()) {
                ReportService.reportEvent("start_app_new", jsonObject);
                TraceHelper.recordEvent("start_app_new");
            }
            AdEventTracker.recordFeedbackAction(false, "sta");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disables the enter animation and records startTime, which reportStartTime later measures
        // against.
        overridePendingTransition(0, 0);
        startTime = System.currentTimeMillis();

        // Runs the timeout dialog on the main thread; it must exist before onResume posts to it.
        handler = new Handler(getMainLooper());
        setContentView(R.layout.activity_launch_loading);
        EsLog.d("LoadingActivity", "onCreate");

        initViews();
        // The marker makes this fire once: after the first new-user creation the red point flag is
        // not set again.
        if (UserState.isNewUserBySystem(this) && !EventLogger.isMarked("newuser_show_redpoint")) {
            EventLogger.mark("newuser_show_redpoint");
            PreferenceHelper.getInstance().putBoolean("show_vippage_redpoint", true);
        }
        //lanuch计数加1
        int launchCount = PreferenceHelper.getInstance().getInt("launchDualAppCount");
        // Both counters go up on every creation, including ones that initViews redirected to the
        // unlock screen.
        PreferenceHelper.getInstance().putInt("launchDualAppCount", launchCount + 1);

        int twoLaunchCount = PreferenceHelper.getInstance().getInt("two_launch_app_count", 0);
        PreferenceHelper.getInstance().putInt("two_launch_app_count", twoLaunchCount + 1);
    }

    private boolean isLocked(Context context, String packageName) {
        // True only when packageName is in the locked set kept by AppLockSharePreferences.
        if (AppLockSharePreferences.getInstance().getLockedPkgs().contains(packageName)) {
            return true;
        }

        return false;
    }


    /**
     * Reads the extras written by start() or a shortcut and decides how and when to launch. Steps
     * run in order: lock redirect, model lookup, icon, shortcut intent rebuild, timeout change,
     * banner, then the launch or its delayed post. An early return leaves the screen up with no
     * launch scheduled.
     */
    private void initViews() {
        loadingRing = (RingLoadingView) findViewById(R.id.loading_ring);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        appNameView = (TextView) findViewById(R.id.tv_appName);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

        packageName = getIntent().getStringExtra(modelArgumentKey);
        fromTag = getIntent().getStringExtra(AppConstants.KEY_FROM_TAG);
        // -1 is the default and means a plain app; the icon and shortcut branches below depend on
        // it.
        int darkType = getIntent().getIntExtra(darkTypeKey, -1);
        int userId = getIntent().getIntExtra(userKey, -1);
        appName = getIntent().getStringExtra(appNameKey);
        launchBundle = getIntent().getBundleExtra(launchBundleKey);
        Intent intent = getIntent().getParcelableExtra(intentKey);
        String checkUnlock = getIntent().getStringExtra(unlockSuccessKey);

        // Without the unlocked marker, a locked package goes to the unlock screen with the same
        // extras and this activity finishes; the launch intent is rebuilt fresh instead of reusing
        // the incoming one.
        if (TextUtils.isEmpty(checkUnlock) && isLocked(this, packageName)) {
            Intent intent1 = new Intent();
            intent1.setClass(this, UnLockNumberActivity.class);
            intent1.setAction(Intent.ACTION_MAIN);
            intent1.putExtra(userKey, userId);
            if(darkType != -1)
                intent1.putExtra(darkTypeKey, darkType);
            intent1.putExtra(appNameKey, appName);
            intent1.putExtra(modelArgumentKey, packageName);
            if(launchBundle != null)
                intent1.putExtra(launchBundleKey, launchBundle);
            if(!TextUtils.isEmpty(fromTag))
                intent1.putExtra(AppConstants.KEY_FROM_TAG, fromTag);

            Intent launchIntent = LibAppPluginOps.getLaunchIntent(packageName, userId);
            intent1.putExtra(intentKey, launchIntent);

            startActivity(intent1);
            finish();
            return;
        }

        // No model for the package ends setup here, before any icon or launch is set.
        appInfo = AppRepository.getInstance().getAppModel(packageName);
        if (appInfo == null)
            return;

        if (darkType == -1) {

            // 0 means no configured icon: the fixed package falls back to its bundled drawable,
            // other packages to the model's own icon.
            int loadingIconId = AppConfigManager.getInstance().getIconResId(packageName);
            if (loadingIconId == 0) {
                if (packageName.equals("com.whatsapp")) {
                    loadingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_whatsapp_normal));
                } else {
                    loadingIcon.setImageDrawable(appInfo.icon);
                }
            } else if (loadingIconId != 0) {
                loadingIcon.setImageDrawable(getResources().getDrawable(loadingIconId));
            }

        } else {
            // Any darkType other than -1 shows the variant icon of the fixed package.
            loadingIcon.setImageDrawable(AppConfigManager.getInstance().getVariantIcon("com.whatsapp", darkType));
        }

        // Shortcut launches wait for the engine first; when the shortcut carried no launch intent,
        // one is built for user 0 with a bundle filled the same way start() fills it.
        if (!TextUtils.isEmpty(fromTag) && fromTag.equals(AppConstants.FROM_TAG_SHORTCUT) ) {
            LibAppPluginOps.waitForEngine();
            if (intent == null) {
                intent = LibAppPluginOps.getLaunchIntent(this.packageName, 0);
                // This label forces darkType 0, so the stored theme below can be applied.
                if (appName.equals("WhatsApp+")) {
                    darkType = 0;
                }
                Bundle launchBundle = BundleHelper.createLaunchBundle(darkType);
                if (PreferenceHelper.getInstance().getBoolean("floating_sticker_switch", false)) {
                    launchBundle.putString(BundleHelper.KEY_STICKER, "sticker");
                }
                if (PreferenceHelper.getInstance().getBoolean("flotview_switch", false)) {
                    launchBundle.putString(BundleHelper.KEY_FLOAT_VIEW, "floatview");
                }
                if (EventLogger.isMarked("sticker_grant_authorization")) {
                    launchBundle.putString(BundleHelper.KEY_FLOAT_VIEW_GRANT, "floatviewgrant");
                }
                String selectColorName = VipMemberManager.getInstance().getSelectedTheme();
                // Only darkType 0 with a theme that is neither empty nor "normal" (any case) marks
                // the bundle as a color launch with 3 and the theme name.
                if (darkType == 0 && !TextUtils.isEmpty(selectColorName) && !selectColorName.equalsIgnoreCase("normal")) {
                    launchBundle.putInt("KEY_HAS_OPEN_DATKMODULE", 3);
                    launchBundle.putString("KEY_COLOR_MODULE_COLOR_NAME", selectColorName);
                }
                // getLaunchIntent can return null; then the bundle is dropped and setup stops at
                // the null check below.
                if (intent != null) {
                    intent.putExtras(launchBundle);
                }
            }
            ReportService.reportStart();
            // reportShortcut reads the intent's extras; its catch absorbs any exception, so
            // reporting does not stop the launch.
            reportShortcut(packageName, intent);
        }

        // facebook cost more time to start
        if (facebookPackage.equals(packageName)) {
            timeoutMillis = 12000;
        }

        // Checked after the timeout change but before the banner, so no banner shows for a launch
        // that cannot happen.
        if (intent == null) {
            return;
        }

        if(packageName.equals("com.whatsapp")) {
            showWhatsAppBanner();
        }

        // recommendShown is only set inside showWhatsAppBanner, so this check must follow that
        // call. With the banner, the launch waits show_recommend_time seconds, 5 when unset: a
        // stored 3 posts it after 3000 ms on WorkHandler.
        if (recommendShown) {
            int delaySecs = PreferenceHelper.getInstance().getInt("show_recommend_time", -1);
            if (delaySecs == -1) {
                delaySecs = 5;
            }
            Intent launchIntent = intent;
            WorkHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared by the recommend button, which turns this delayed post into a no-op.
                    if (recommendPending) {
                        launchWhenReady(userId, launchIntent);
                    }
                }
            }, delaySecs * 1000);
        } else {
            launchWhenReady(userId, intent);
        }
    }

    /**
     * Module packages add startWith from the intent's darkType: 1 dark, 2 gold, 3 the selected
     * theme or "color" when none, anything else "normal".
     */
    private void reportShortcut(String packageName, Intent intent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_name", packageName);
            if(BundleHelper.isModulePackage(packageName)) {
                String startWith = "normal";
                int darkType = BundleHelper.getDarkType(intent.getExtras());
                if (darkType == 1) {
                    startWith = "dark";
                } else if (darkType == 2) {
                    startWith = "gold";
                } else if (darkType == 3) {
                    startWith = VipMemberManager.getInstance().getSelectedTheme();
                    if (TextUtils.isEmpty(startWith))
                        startWith = "color";
                }

                jsonObject.put("startWith", startWith);
            }
            ReportService.reportEvent("start_app_shortcut", jsonObject);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * WrongConstant is suppressed for the setRepeatMode calls below.
     */
    @SuppressLint("WrongConstant")
    private void showWhatsAppBanner() {
        // When BannerController allows a recommendation, the screen is restyled: the frame image
        // is hidden, icon and name turn white, the loading block shrinks to 150 dp high, and the
        // frame banner and its button are shown.
        if (BannerController.getInstance().shouldShowRecommend()) {
            ImageView compatLoadingIcon = (ImageView) findViewById(R.id.loading_framlayout_image);
            compatLoadingIcon.setVisibility(View.GONE);
            loadingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_white));
            appNameView.setTextColor(this.getResources().getColor(R.color.color_white));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(150));
            loadingLayout.setLayoutParams(layoutParams);

            RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.rl_loading_banner);
            bannerLayout.setVisibility(View.VISIBLE);

            bannerView = (FrameSurfaceView) findViewById(R.id.loading_banner);
            TextView bannerBtn = (TextView) findViewById(R.id.loading_experience);
            bannerView.setVisibility(View.VISIBLE);
            bannerBtn.setVisibility(View.VISIBLE);
            bannerBtn.setOnClickListener(this::onRecommendClick);

            // 闪烁动画
            ObjectAnimator reboundAnimatorX = ObjectAnimator.ofFloat(bannerBtn, "scaleX", 1.0f, 1.1f, 1.0f);
            // Repeat count -1 is ObjectAnimator's INFINITE, so the 1.0 to 1.1 to 1.0 pulse, 1500
            // ms per cycle from the AnimatorSet, keeps running.
            reboundAnimatorX.setRepeatCount(-1);
            reboundAnimatorX.setRepeatMode(ObjectAnimator.INFINITE);
            ObjectAnimator reboundAnimatorY = ObjectAnimator.ofFloat(bannerBtn, "scaleY", 1.0f, 1.1f, 1.0f);
            reboundAnimatorY.setRepeatCount(-1);
            reboundAnimatorY.setRepeatMode(ObjectAnimator.INFINITE);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.setDuration(1500);
            scaleAnimatorSet.playTogether(reboundAnimatorX, reboundAnimatorY);
            scaleAnimatorSet.start();

            // 加载帧动画
            List<Integer> bannerBitmapIds = new ArrayList<>();
            // The surface view plays these frame ids over 1000 ms and repeats 1000 times.
            for (int i = 0; i < BannerResources.BANNER_FRAMES.length; i++) {
                bannerBitmapIds.add(BannerResources.BANNER_FRAMES[i]);
            }

            bannerView.setBitmapIds(bannerBitmapIds);
            bannerView.setDuration(1000);
            bannerView.setRepeatTimes(1000);
            bannerView.start();

            // Set last and only on this branch; initViews reads it right after this method returns
            // to choose the delayed launch.
            recommendShown = true;
            ReportService.reportEvent("whatsapp_loading_recommend_show");
        }
    }

    /**
     * Opens MainActivity as a fresh task with the loading from-tag and closes this screen instead
     * of launching the app.
     */
    private void onRecommendClick(View view) {
        // Cleared before finish so the WorkHandler post, which outlives this activity, skips its
        // launch.
        recommendPending = false;
        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AppConstants.KEY_FROM_TAG, "action_fromtag_loading");
        startActivity(intent);
        finish();
        ReportService.reportEvent("whatsapp_loading_recommend_btn_click");
    }

    /**
     * Runs ensureMinimumDelay through TaskExecutor and, when done, starts the app and reports its
     * target SDK through launchAfterWait.
     */
    private void launchWhenReady(int userId, Intent intent) {
        TaskExecutor.getInstance().when(LoadingActivity::ensureMinimumDelay).done(v -> launchAfterWait(userId, intent, v));
    }

    /**
     * start is taken just before doneTime is measured, so doneTime is close to 0 and the call
     * sleeps about 500 ms before the launch. An interrupt is printed and ends the wait early.
     */
    private static void ensureMinimumDelay(){
        long start = System.currentTimeMillis();
        long doneTime = System.currentTimeMillis() - start;
        if (doneTime < 500) {
            try {
                Thread.sleep(500 - doneTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void launchAfterWait(int userId, Intent intent, Void v) {
        // launchActivity only posts the start to WorkHandler, so reportThirdTarget does not wait
        // for the app to start.
        launchActivity(intent, userId);
        reportThirdTarget(intent);
    }

    private void launchActivity(Intent intent, int userId) {
        WorkHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Starts the intent inside the plugin engine for userId, not through this
                // activity's own startActivity.
                LibActivityManager.startActivity(intent, userId);
            }
        });
    }

    /**
     * 上报第三方应用的目标SDK版本
     */
    private void reportThirdTarget(Intent intent) {
        // A null intent, package or package info skips the report. Package info is looked up with
        // flags 0 for user 0, whatever userId launched.
        if (intent == null || intent.getPackage() == null) {
            return;
        }
        try {
            PackageInfo packageInfo = LibPackageManager.getPackageInfo(intent.getPackage(), 0, 0);
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                return;
            }
            int target = packageInfo.applicationInfo.targetSdkVersion;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pkg", intent.getPackage());
            jsonObject.put("target", target);
            ReportService.reportEvent("third_report_target", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three trace methods record the not-responding dialog being shown, Wait being pressed,
     * and OK closing it; each sends a report event, a trace event and a feedback code.
     */
    private void traceDialogShow() {
        ReportService.reportEvent("norespond_dialog_show", "show");
        TraceHelper.recordEvent("norespond_dialog_show");
        AdEventTracker.recordFeedbackAction(false, "nops");
    }

    private void traceDialogWait() {
        ReportService.reportEvent("norespond_dialog_wait", "wait");
        TraceHelper.recordEvent("norespond_dialog_wait");
        AdEventTracker.recordFeedbackAction(false, "nopw");
    }

    private void traceDialogClose() {
        ReportService.reportEvent("norespond_dialog_close", "close");
        TraceHelper.recordEvent("norespond_dialog_close");
        AdEventTracker.recordFeedbackAction(false, "nopc");
    }

    /**
     * Runs when the launch has not covered this screen within timeoutMillis. OK finishes this
     * screen and force-stops the package; Wait dismisses the dialog and posts this runnable again,
     * so the dialog can return every timeoutMillis. Skipped when finishing, and any exception
     * while building or styling the dialog is swallowed.
     */
    private Runnable anrRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
                    builder.setMessage(getString(R.string.app_anr_message,
                            appInfo != null ? appInfo.label : packageName));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            finish();
                            LibAppPluginOps.forceStopApp(packageName);
                            traceDialogClose();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.btn_wait), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            handler.postDelayed(anrRunnable, timeoutMillis);
                            traceDialogWait();
                        }
                    });

                    // Kept in the field so the Wait button and onDestroy can dismiss it.
                    dialog = builder.create();
                    dialog.show();

                    // Recolors the message text black and the window background white after
                    // show(), when the views exist.
                    View textMessage = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
                    if (textMessage != null && textMessage instanceof TextView) {
                        ((TextView) textMessage).setTextColor(getResources().getColor(R.color.color_black));
                    }
                    dialog.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.color_white));
                    traceDialogShow();
                }
            } catch (Exception e) {
                //ignored
            }
        }
    };

    private void reportStartTime() {
        // Reports seconds from onCreate to destruction: 2350 ms gives 2.35, sent as the string
        // "2.35". Skipped when no model was loaded.
        if (appInfo == null) {
            return;
        }
        try {
            float time = (System.currentTimeMillis() - startTime) / 1000.0f;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package_name", appInfo.packageName);
            String installType = "clone";
            if (BitUtils.hasFlag(appInfo.getInstallFlags(), 256))
                installType = "ghost";
            jsonObject.put("installstyle", installType);
            jsonObject.put("ls_time", "" + time);
            ReportService.reportEvent("app_start_time", jsonObject);
            TraceHelper.recordEvent("app_start_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportStartSuccess() {
        // For module packages startWith comes from the label: "Dark Mode" dark, "Gold Mode" gold,
        // "Color Mode" lastColorName, otherwise the selected theme or "normal".
        if (appInfo == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package_name", appInfo.packageName);

            jsonObject.put("installType", installStartFlag ? "installStart" : "start");

            if(BundleHelper.isModulePackage(appInfo.packageName)) {
                if (!TextUtils.isEmpty(appName) && appName.contains("Dark Mode")) {
                    jsonObject.put("startWith", "dark");
                } else if (!TextUtils.isEmpty(appName) && appName.contains("Gold Mode")) {
                    jsonObject.put("startWith", "gold");
                } else if (!TextUtils.isEmpty(appName) && appName.contains("Color Mode")) {
                    jsonObject.put("startWith", lastColorName);
                } else {
                    String selectColorName = VipMemberManager.getInstance().getSelectedTheme();
                    if (!TextUtils.isEmpty(selectColorName)) {
                        jsonObject.put("startWith", selectColorName);
                    } else {
                        jsonObject.put("startWith", "normal");
                    }
                }
            }

            ReportService.reportEvent("start_app_success", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //点击64位应用后返回首页启动成功监测
        String startName = PreferenceHelper.getInstance().getString("click_start_64apk_NAME", "");
        if (startName != null && startName.equals(appInfo.packageName) && !EventLogger.isMarked("app64_home_back_first_lanuch")) {
            ReportService.reportEvent("back_home_start_sucess");
            EventLogger.mark("app64_home_back_first_lanuch");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EsLog.d("LoadingActivity", "onResume");
        // The ring animates only while resumed; onPause stops it.
        loadingRing.startAnim();

        // Each resume posts a fresh timeout; onPause removes it so it cannot fire after this
        // screen is left.
        handler.postDelayed(anrRunnable, timeoutMillis);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EsLog.d("LoadingActivity", "onPause");
        loadingRing.stopAnim();
        if (frameController != null) {
            frameController.stop();
        }
        // Removed before reporting and finishing, so the dialog does not appear on a screen about
        // to close.
        handler.removeCallbacks(anrRunnable);
        reportStartSuccess();
        // Any pause ends this screen, and the success report above is sent on that same pause.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and cleared before the activity is torn down.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        EsLog.d("LoadingActivity", "onDestroy");
        // Reported here so the time spans the whole life of this screen; startTime is zeroed
        // afterward.
        reportStartTime();
        startTime = 0;
        // Removes the timeout again in case it is still queued.
        if (handler != null) {
            handler.removeCallbacks(anrRunnable);
        }
        // bannerView is only set when the banner was shown.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
