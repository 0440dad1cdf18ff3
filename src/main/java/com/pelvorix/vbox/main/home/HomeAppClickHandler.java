/*
 * Handles taps on home-screen app tiles and on each tile's "more" menu, choosing a path by the
 * item's concrete AppItem subclass. An add tile opens the app list, recommended items are
 * installed from their outside package info through the fragment, advert items open an advert
 * dialog, and any other item is launched through the fragment's presenter, after optional
 * login-guide checks. Along these paths it reads and writes one-shot flags in EventLogger and
 * counters in PreferenceHelper, so the order of isMarked and mark calls decides which guide
 * appears. The "more" menu is a PopupWindow whose rows depend on the item type and install flags,
 * and deletion goes through a confirm dialog before the presenter is called.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapter.HomeNewAppAdapter;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.manager.AdvertManager;
import com.pelvorix.vbox.main.home.manager.AppRecommendManager;
import com.pelvorix.vbox.main.home.manager.ModuleConfigManager;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AdvertItem;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.AppItemInfo;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.ModuleItem;
import com.pelvorix.vbox.main.home.models.PlugAppItem;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.lock.ResetGuideNumberActivity;
import com.pelvorix.vbox.main.lock.VerifyNumberActivity;
import com.pelvorix.vbox.main.packagecache.PackageTables;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.AppLauncher;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import com.pelvorix.vbox.main.util.EventLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the adapter's tap, "more" and plug callbacks. It holds the host activity and fragment
 * for the whole lifetime of the handler, and the fragment must have an activity attached whenever
 * a login list is loaded.
 */
public class HomeAppClickHandler implements HomeNewAppAdapter.OnItemActionListener {
    private Activity activity;
    private HomeFragment fragment;
    /**
     * Packages that trigger the first login guide. Starts empty and is replaced, not mutated, by
     * the background load or by the lazy fill in checkFacebookLogin.
     */
    private List<String> faceBookPackages = new ArrayList<>();
    /**
     * Packages that trigger the second login guide. It is filled the same way as faceBookPackages,
     * but from the "gp" table and a different resource array.
     */
    private List<String> gamePackages = new ArrayList<>();
    private String TAG = "HomeItemAppDataClick";

    /**
     * Starts the background load of both login lists at once, so the fragment must already be
     * attached to an activity when the handler is built.
     */
    public HomeAppClickHandler(Activity activity, HomeFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        initLoginLists();
    }

    private void initLoginLists() {
        reloadLoginLists();
    }

    @Override
    public void onPlugClick(PlugAppItem item, int position) {
        String title = item.getLabel();
        // The "more" plug tile is recognised only by its label equalling the localized home_more
        // string. An empty label, or a label that differs from that string, goes to AppLauncher
        // instead.
        if (!TextUtils.isEmpty(title) && title.equals(activity.getString(R.string.home_more))) {
            ((MainActivity) fragment.getActivity()).showHomeTab();
            ReportService.reportEvent("home_store_click");
        } else {
            AppLauncher.launch(item, activity, fragment);
        }
    }

    @Override
    public void onItemClick(final AppItem item, final int position) {
        if (item instanceof AddAppItem) {
            // The flag is checked here and marked on the next line, so this broadcast goes out
            // only on the first add tap; swapping the two calls would stop it from ever firing.
            if (!EventLogger.isMarked("show_add_plus_newuser_guide")) {
                ESApplication.getInstance().sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
            }
            EventLogger.mark("show_add_plus_newuser_guide");
            ReportService.reportEvent("addapp_plus_click");
            TraceHelper.recordEvent("addapp_plus_click");
            AdEventTracker.recordFeedbackAction(false, "adplc");
            ListAppActivity.start(activity, "addapp_dialog_from_add");
        } else if (item instanceof HotItem || item instanceof AppItemInfo) {
            EventLogger.mark("show_launch_app_newuser_guide");
            // The two branches differ only in their gate. With the engine enabled, either
            // checkX32Exist or hasSameRuntime returning true lets the launch go ahead; with it
            // disabled, only hasSameRuntime counts. Example: checkX32Exist true and hasSameRuntime
            // false give launchApp when the engine is enabled, but give the install-engine dialog
            // when it is disabled.
            if (LibAppPluginOps.engineEnabled()) {
                if (!LibAppPluginOps.checkX32Exist() && !LibAppPluginOps.hasSameRuntime(item.getPackageName())) {
                    AppUtils.showInstallEngineDialog(activity);
                    ReportService.reportEvent("64engine_show_guide");
                    // Saves the tapped package and tile position under fixed preference keys only
                    // while 64apk_install_listen is unmarked. Nothing here marks that flag.
                    if (!EventLogger.isMarked("64apk_install_listen")) {
                        PreferenceHelper.getInstance().put("click_start_64apk_NAME", item.getPackageName());
                        PreferenceHelper.getInstance().put("click_start_64apk_position", position);
                    }
                } else {
                    launchApp(position, item);
                }
            } else {
                if (!LibAppPluginOps.hasSameRuntime(item.getPackageName())) {
                    AppUtils.showInstallEngineDialog(activity);
                    ReportService.reportEvent("64engine_show_guide");
                    if (!EventLogger.isMarked("64apk_install_listen")) {
                        PreferenceHelper.getInstance().put("click_start_64apk_NAME", item.getPackageName());
                        PreferenceHelper.getInstance().put("click_start_64apk_position", position);
                    }
                } else {
                    launchApp(position, item);
                }
            }
            // Marked even when the install-engine dialog was shown instead of a launch.
            EventLogger.mark("have_launched_app");
        } else if (item instanceof AdvertItem) {
            // Advert tiles only open the advert dialog and report the click with the package name;
            // they never launch.
            DialogUtils.getInstance().showAdvertDialog(activity, item.getPackageName());
            JSONObject json = new JSONObject();
            try {
                json.put("pkg", item.getPackageName());
                ReportService.reportEvent("advert_icon_click", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // refreshAppItem is called before launching, and only for items flagged new.
            if (item.isNew()) {
                fragment.refreshAppItem(item);
            }
            EventLogger.mark("show_launch_app_newuser_guide");
            String selectTheme = VipMemberManager.getInstance().getSelectedTheme();
            // A themed launch applies only to the fixed package name, with a selected theme that
            // is non-empty and not "normal" in any letter case. It goes straight to
            // LoadingActivity with a bundle built from 3 and the theme, which skips
            // startLaunchFlow and so skips both login guides and the launch counter.
            if (item.getPackageName().equals("com.whatsapp") && !TextUtils.isEmpty(selectTheme)
                    && !selectTheme.equalsIgnoreCase("normal")) {
                Bundle parameter = BundleHelper.createBundle(3, selectTheme);
                LoadingActivity.start(activity, item, 0, false, parameter);
            } else {
                startLaunchFlow(position, item);
            }
            EventLogger.mark("have_launched_app");
            // At most one guide broadcast per tap: the add-plus guide while it is unmarked,
            // otherwise the feedback guide while that one is unmarked, otherwise none.
            if (!EventLogger.isMarked("show_add_plus_newuser_guide")) {
                activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
            } else if (!EventLogger.isMarked("show_bottom_feedback_guide")) {
                activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
            }
        }
    }

    @Override
    public void onMoreClick(View anchor, AppItem item, int position) {
        showMorePopup(anchor, position, item);
    }


    /**
     * Resolves a PackageInfo from the item, or for other types asks LibAppPluginOps for the
     * outside package with flags 0, and returns silently when none is found. It then installs that
     * single APK through the fragment with flag value 32, passing true as the last argument only
     * for the label "Dark Mode".
     */
    private void launchApp(int position, AppItem item) {
        PackageInfo packageInfo;
        if (item instanceof HotItem) {
            packageInfo = ((HotItem) item).getPackageInfo();
        } else if (item instanceof AppItemInfo) {
            packageInfo = ((AppItemInfo) item).getPackageInfo();
        } else {
            packageInfo = LibAppPluginOps.getOutsidePackageInfo(item.getPackageName(), 0);
        }
        if (packageInfo == null) {
            return;
        }
        List<ApkDataLite> uris = new ArrayList<>();
        uris.add(new ApkDataLite(packageInfo.packageName, packageInfo.applicationInfo.sourceDir, true));
        if (item.getLabel().equals("Dark Mode")) {
            fragment.installApks(uris, 32, true, true);
        } else {
            fragment.installApks(uris, 32, true, false);
        }

        // The launch counter rises only when the package differs from the last one counted.
        // Example: launching A, A, then B adds 2 to app_lanuch_count and leaves LastLanuchAppName
        // as B.
        String lastname = PreferenceHelper.getInstance().getString("LastLanuchAppName", "");
        if (TextUtils.isEmpty(lastname) || !item.getPackageName().equals(lastname)) {
            int size = PreferenceHelper.getInstance().getInt("app_lanuch_count", 0);
            PreferenceHelper.getInstance().put("app_lanuch_count", size + 1);
            PreferenceHelper.getInstance().put("LastLanuchAppName", item.getPackageName());
        }
        // Drops this package from the home_recommend_pkg preferences with a synchronous commit,
        // once the install request has been made.
        SharedPreferences preferences = activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE);
        preferences.edit().remove(item.getPackageName()).commit();
    }

    /**
     * At most one login check runs per tap. The second check is tried only after the first guide's
     * flag is marked, and a check returning true means a dialog took over. In that case the launch
     * waits for the dialog, and this method neither launches nor counts.
     */
    private void startLaunchFlow(int position, AppItem item) {
        if (!EventLogger.isMarked("show_needfacebook_login_dialog")) {
            if (checkFacebookLogin(item)) {
                return;
            }
        } else if (!EventLogger.isMarked("show_needplaygame_login_dialog")) {
            if (checkGameLogin(item)) {
                return;
            }
        }
        // Counting follows the same last-package rule as launchApp, but only for launches made
        // directly here.
        fragment.getPresenter().launchApp(item, false);
        String lastname = PreferenceHelper.getInstance().getString("LastLanuchAppName", "");
        if (TextUtils.isEmpty(lastname) || !item.getPackageName().equals(lastname)) {
            int size = PreferenceHelper.getInstance().getInt("app_lanuch_count", 0);

            PreferenceHelper.getInstance().put("app_lanuch_count", size + 1);
            PreferenceHelper.getInstance().put("LastLanuchAppName", item.getPackageName());
        }
    }

    /**
     * Returns true only when the guide dialog is shown. The package list falls back from memory to
     * the "facebook" table and then to the face_book_need array, each step only if the list is
     * still empty. The guide applies when the tapped package is listed and the fixed login package
     * is not installed for user 0.
     */
    private boolean checkFacebookLogin(AppItem item) {
        String pkgName = item.getPackageName();
        EsLog.d(TAG, "NeedLoginWithFaceBookOrGame pkg Name == " + pkgName);
        EsLog.d(TAG, "faceBookLogin list = " + faceBookPackages.toString());
        if (faceBookPackages.size() == 0) {
            faceBookPackages = PackageTables.getFbLoginPackages(fragment.getActivity(), "facebook");
            EsLog.d(TAG, "NeedLoginWithFaceBookOrGame db == " + faceBookPackages.toString());
        }
        // Reached when both the background load and the table lookup gave an empty list, so the
        // bundled array is the last source.
        if (faceBookPackages.size() == 0) {
            faceBookPackages = new ArrayList<>(Arrays.asList(fragment.getActivity()
                    .getResources()
                    .getStringArray(R.array.face_book_need)));
            EsLog.d(TAG, "NeedLoginWithFaceBookOrGame arrFaceBook == " + faceBookPackages.toString());
        }
        boolean isInstallFB = LibAppPluginOps.isAppInstalledAsUser(0, "com.facebook.katana");
        EsLog.d(TAG, "isInstallFB == " + isInstallFB);
        // Example: a listed package with the login app already installed for user 0 returns false,
        // and the caller launches normally.
        if (faceBookPackages.contains(pkgName) && !isInstallFB) {
            final PackageInfo facebookInfo = LibAppPluginOps.getOutsidePackageInfo("com.facebook.katana", 0);
            // With no outside copy of the login app, a toast is shown and false is returned. The
            // flag stays unmarked, so the guide is tried again on the next tap.
            if (facebookInfo == null) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity()
                        .getResources()
                        .getString(R.string.install_facebook_in_phone), Toast.LENGTH_SHORT).show();
                return false;
            }

            // Marked only once the dialog is certain to show, which later moves startLaunchFlow on
            // to the game-login check.
            EventLogger.mark("show_needfacebook_login_dialog");
            String content =
                item.getLabel() + " " + fragment.getActivity().getResources().getString(R.string.nedd_face_book_login);
            DialogUtils.getInstance()
                    .showInstallGuideDialog(fragment.getActivity(), content, item.getIcon(),
                            fragment.getActivity().getResources().getDrawable(R.drawable.facebook_icon),
                            new DialogUtils.EmptyDialogListener() {
                                // On confirm, the engine dialog appears only when the engine is
                                // enabled, the runtime differs and checkX32Exist is false, all in
                                // one condition. Otherwise the login app is installed from its
                                // sourceDir, and the tapped package is recorded in
                                // fragment.pendingPackageName.
                                @Override
                                public void onConfirm() {
                                    super.onConfirm();
                                    if (facebookInfo != null) {
                                        if (LibAppPluginOps.engineEnabled()
                                                && !LibAppPluginOps.hasSameRuntime("com.facebook.katana")
                                                && !LibAppPluginOps.checkX32Exist()) {
                                            AppUtils.showInstallEngineDialog(fragment.getActivity());
                                        } else {
                                            ApkDataLite CloneApkData = new ApkDataLite(facebookInfo.packageName,
                                                    facebookInfo.applicationInfo.sourceDir, true);
                                            List<ApkDataLite> clone = new ArrayList<>();
                                            clone.add(CloneApkData);
                                            fragment.installApks(clone, 32, false, false);
                                            fragment.pendingPackageName = pkgName;

                                        }
                                    }
                                    ReportService.reportEvent("fb_guide_click_add ");
                                }

                                // Dismissing the guide launches the originally tapped item through
                                // the presenter, without updating the launch counter.
                                @Override
                                public void onDismiss2() {
                                    super.onDismiss2();
                                    fragment.getPresenter().launchApp(item, false);
                                }
                            });
            ReportService.reportEvent("fb_needlogin_showguide ");
            return true;
        }
        return false;
    }

    /**
     * Mirrors checkFacebookLogin for the game-login package, using the "gp" table and the
     * game_install_guide array. Here the flag is marked after the content string is built but
     * still only after the null-info check, so the toast path also leaves it unmarked.
     */
    private boolean checkGameLogin(AppItem item) {
        String itemPackageName = item.getPackageName();

        EsLog.d(TAG, "gpLogin list = " + gamePackages.toString());
        // 数据库的gp
        if (gamePackages.size() == 0) {
            gamePackages = PackageTables.getGpLoginPackages(fragment.getActivity(), "gp");
            EsLog.d(TAG, "NeedLoginWithFaceBookOrGame db == " + gamePackages.toString());
        }
        if (gamePackages.size() == 0) {
            gamePackages = new ArrayList<>(Arrays.asList(fragment.getActivity()
                    .getResources()
                    .getStringArray(R.array.game_install_guide)));
            EsLog.d(TAG, "NeedLoginWithFaceBookOrGame arrGames == " + gamePackages.toString());
        }
        boolean isInstallGp = LibAppPluginOps.isAppInstalledAsUser(0, "com.google.android.play.games");
        EsLog.d(TAG, "isInstallGp == " + isInstallGp);
        // Returns true only when the tapped package is in the list and the fixed game package is
        // not installed for user 0.
        if (gamePackages.contains(itemPackageName) && !isInstallGp) {
            final PackageInfo gameInfo = LibAppPluginOps.getOutsidePackageInfo("com.google.android.play.games", 0);
            if (gameInfo == null) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity()
                        .getResources()
                        .getString(R.string.install_gp_in_phone), Toast.LENGTH_SHORT).show();
                return false;
            }
            String content =
                item.getLabel() + " " + fragment.getActivity().getResources().getString(R.string.need_gp_login);
            EventLogger.mark("show_needplaygame_login_dialog");
            DialogUtils.getInstance()
                    .showInstallGuideDialog(fragment.getActivity(), content, item.getIcon(),
                            fragment.getActivity().getResources().getDrawable(R.drawable.google_play_game_icon),
                            new DialogUtils.EmptyDialogListener() {
                                // Same confirm rule as the first guide: the engine dialog under
                                // the combined condition, otherwise install the game package and
                                // store the tapped package as pending.
                                @Override
                                public void onConfirm() {
                                    super.onConfirm();
                                    if (gameInfo != null) {
                                        if (LibAppPluginOps.engineEnabled()
                                                && !LibAppPluginOps.hasSameRuntime("com.google.android.play.games")
                                                && !LibAppPluginOps.checkX32Exist()) {
                                            AppUtils.showInstallEngineDialog(fragment.getActivity());
                                        } else {
                                            ApkDataLite Cloneapkdata = new ApkDataLite(gameInfo.packageName,
                                                    gameInfo.applicationInfo.sourceDir, true);
                                            List<ApkDataLite> clone = new ArrayList<>();
                                            clone.add(Cloneapkdata);
                                            fragment.installApks(clone, 32, false, false);
                                            fragment.pendingPackageName = itemPackageName;

                                        }
                                    }
                                    ReportService.reportEvent("game_guide_click_add ");
                                }

                                // Launching on dismiss lets the user skip the install and still
                                // open the app.
                                @Override
                                public void onDismiss2() {
                                    super.onDismiss2();
                                    fragment.getPresenter().launchApp(item, false);
                                }
                            });
            ReportService.reportEvent("game_start_show_guide");
            return true;
        }
        return false;
    }

    /**
     * Clears both lists first, so until the background task replaces them the lazy fills in the
     * check methods see empty lists and load their own.
     */
    private void reloadLoginLists() {
        faceBookPackages.clear();
        gamePackages.clear();
        // A new single-thread executor runs each reload, so the fields are reassigned off the UI
        // thread.
        Executors.newSingleThreadExecutor().execute(() -> loadLoginLists());
    }

    /**
     * Replaces both fields with lists from PackageTables for the "facebook" and "gp" keys, then
     * logs both.
     */
    private void loadLoginLists() {
        faceBookPackages = PackageTables.getFbLoginPackages(fragment.getActivity(), "facebook");
        gamePackages = PackageTables.getGpLoginPackages(fragment.getActivity(), "gp");
        EsLog.d(TAG, "getNeedFaceBookOrGpAPP faceBookLogin is == " + faceBookPackages.toString());
        EsLog.d(TAG, "getNeedFaceBookOrGpAPP faceBookLogin is == " + gamePackages.toString());
    }

    /**
     * The "more" click is reported for every item, including the add tile, which then gets no
     * menu.
     */
    private void showMorePopup(View anchor, final int position, final AppItem item) {
        ReportService.reportEvent("appicon_more_click");
        if (item instanceof AddAppItem) {
            return;
        }

        PopupWindow popupWindow = new PopupWindow(activity);
        View contentView = View.inflate(activity, R.layout.popupwindow_app, null);

        popupWindow.setContentView(contentView);
        // A background drawable is set so that touches outside the window can dismiss it, together
        // with setOutsideTouchable below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        TextView itemShortCut = (TextView) contentView.findViewById(R.id.item_shortcut);
        TextView itemDelete = (TextView) contentView.findViewById(R.id.item_delete);
        TextView itemPhoneAction = (TextView) contentView.findViewById(R.id.item_phone_action);
        TextView itemGudieTip = (TextView) contentView.findViewById(R.id.item_longclick_guide);
        TextView itemMagic = (TextView) contentView.findViewById(R.id.item_sticker);
        TextView itemColorTheme = (TextView) contentView.findViewById(R.id.item_color_theme);
        TextView itemPrivacyInstall = (TextView) contentView.findViewById(R.id.item_privacy_install);
        TextView itemPrivacyBox = (TextView) contentView.findViewById(R.id.item_privacy_box);
        ImageView shortGuideImage = (ImageView) contentView.findViewById(R.id.item_short_guide);
        /**
         * 精简popwindow item
         */
        itemPhoneAction.setVisibility(View.GONE);
        // The long-click tip shows on the first two menu opens only. Stored counts 0 and 1 show it
        // and write 1 and 2; at 2 or more it stays hidden.
        int times = PreferenceHelper.getInstance().getInt("longclick_guide_show_times", 0);
        if (times < 2) {
            itemGudieTip.setVisibility(View.VISIBLE);
            PreferenceHelper.getInstance().put("longclick_guide_show_times", times + 1);
        } else {
            itemGudieTip.setVisibility(View.GONE);
        }

        // The shortcut guide image appears only while the shortcut guide is current and the
        // package saved under shortcut_name in showguide_result equals this item's package.
        if (ModuleConfigManager.getInstance().isCurrentGuide(AppConstants.CREATE_SHORTCUT_GUIDE)) {
            SharedPreferences preferences = activity.getSharedPreferences("showguide_result", Context.MODE_PRIVATE);
            String name = preferences.getString("shortcut_name", "");
            if (!TextUtils.isEmpty(name) && name.equals(item.getPackageName())) {
                shortGuideImage.setVisibility(View.VISIBLE);
            }
        }

        // The sticker and colour-theme rows are gated by two separate AppRecommendManager checks.
        // Both handlers open their screen for the fixed package name, whatever item was tapped.
        if (AppRecommendManager.getInstance().isWhatsAppPkg(item.getPackageName())) {
            itemMagic.setVisibility(View.VISIBLE);
            itemMagic.setOnClickListener(view -> onMagicClick(popupWindow, view));
        }

        if (AppRecommendManager.getInstance().isWhatsAppPackage(item.getPackageName())) {
            itemColorTheme.setVisibility(View.VISIBLE);
            itemColorTheme.setOnClickListener(view -> onColorThemeClick(popupWindow, view));
        }

        // Privacy rows appear for every item type except plug and advert tiles.
        if (!(item instanceof PlugAppItem) && !(item instanceof AdvertItem)) {
            itemPrivacyInstall.setVisibility(View.VISIBLE);
            itemPrivacyInstall.setOnClickListener(view -> onPrivacyInstallClick(popupWindow, view));
            itemPrivacyBox.setVisibility(View.VISIBLE);
            itemPrivacyBox.setOnClickListener(view -> onPrivacyBoxClick(popupWindow, view));
        }

        PackageUtils.isPackageInstalled(activity, item.getPackageName());
        int installFlags = item.getInstallFlags();
        // When BitUtils.hasBits reports the 32 mask in the install flags, the delete row reads
        // "remove shortcut" whatever the type. Otherwise the type decides: recommended and advert
        // items get "delete" and lose the shortcut row, plug items lose the delete row, and the
        // rest get "remove from parallel".
        if (BitUtils.hasBits(installFlags, 32)) {
            itemDelete.setText(R.string.remove_shortcut);
        } else {
            if (item instanceof HotItem || item instanceof AppItemInfo || item instanceof AdvertItem) {
                itemDelete.setText(R.string.delete);
                itemShortCut.setVisibility(View.GONE);
            } else if (item instanceof PlugAppItem) {
                itemDelete.setVisibility(View.GONE);
            } else {
                itemDelete.setText(R.string.remove_from_parallel);
            }
        }

        // Applied after the rules above, so module and plug items lose the delete row and the tip
        // even when set visible earlier. The tip counter was still incremented for them.
        if (item instanceof ModuleItem || item instanceof PlugAppItem) {
            itemDelete.setVisibility(View.GONE);
            itemGudieTip.setVisibility(View.GONE);
        }

        // Listeners are attached even to rows hidden above; a hidden row cannot be tapped.
        itemShortCut.setOnClickListener(view -> onShortcutClick(popupWindow, item, view));
        // installFlags is captured now, so the delete text, the confirm event and the delete event
        // all use the value read when the menu opened.
        itemDelete.setOnClickListener(view -> onDeleteClick(popupWindow, item, installFlags, view));

        // The content view is measured inside computePopupPosition, so placement does not depend
        // on the popup having been laid out.
        int[] pos = computePopupPosition(anchor, contentView);
        try {
            // Any exception from showing the window is caught and ignored, which leaves no menu on
            // screen.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, pos[0], pos[1]);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the sticker screen for the fixed package, then dismisses the menu and reports the
     * "magic" item.
     */
    private void onMagicClick(PopupWindow popupWindow, View view) {
        StickerModuleActivity.start(activity, "com.whatsapp");
        popupWindow.dismiss();
        ReportService.reportEvent("home_app_more_item_click", "magic");
    }

    private void onColorThemeClick(PopupWindow popupWindow, View view) {
        ReportService.reportEvent("home_app_more_item_click", "color_theme");
        SelectColorLaunchActivity.start(activity, "com.whatsapp");
        popupWindow.dismiss();
    }

    /**
     * Opens PrivacyInstallActivity without passing the tapped item.
     */
    private void onPrivacyInstallClick(PopupWindow popupWindow, View view) {
        Intent intent = new Intent(activity, PrivacyInstallActivity.class);
        activity.startActivity(intent);
        ReportService.reportEvent("home_app_more_item_click", "privacy_install");
        popupWindow.dismiss();
    }

    private void onPrivacyBoxClick(PopupWindow popupWindow, View view) {
        // With a password already set, the user goes to verification. Otherwise they go to the
        // reset screen, with extras telling it to skip the old-password check and naming the
        // caller.
        if (PasswordManager.hasPassword()) {
            Intent intent = new Intent(activity, VerifyNumberActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ResetGuideNumberActivity.class);
            intent.putExtra("SkipVerifyOldPassword", true);
            intent.putExtra("JUMPTYPE", "PlugAppClickUtils");
            activity.startActivity(intent);
        }
        popupWindow.dismiss();
        ReportService.reportEvent("home_app_more_item_click", "privacy_box");
    }

    /**
     * The menu is dismissed before the presenter creates the shortcut. The JSON and report calls
     * sit in the try because JSONObject.put throws a checked exception.
     */
    private void onShortcutClick(PopupWindow popupWindow, AppItem item, View view) {
        popupWindow.dismiss();
        fragment.getPresenter().createShortcut(item);
        try {
            JSONObject json = new JSONObject();
            json.put("package_name", item.getPackageName());
            ReportService.reportEvent("shortcut_add", json);
            TraceHelper.recordEvent("shortcut_add");
            AdEventTracker.recordFeedbackAction(false, "shca");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recommended and advert items get the recommend-specific confirm message. An advert delete
     * tap is reported before the user confirms.
     */
    private void onDeleteClick(PopupWindow popupWindow, AppItem item, int installFlags, View view) {
        popupWindow.dismiss();
        String formatString = activity.getString(R.string.uninstall_confirm_msg);
        if (item instanceof HotItem || item instanceof AppItemInfo || item instanceof AdvertItem) {
            formatString = activity.getString(R.string.uninstall_confirm_msg_recommend);
            if (item instanceof AdvertItem) {
                JSONObject json = new JSONObject();
                try {
                    json.put("pkg", item.getPackageName());
                    ReportService.reportEvent("advert_icon_more_delete_click", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Deletion is deferred to the dialog's delete button. The uninstall_double_alert event
        // below is reported when the dialog opens, whether or not the user confirms.
        showDeleteConfirm(formatString, () -> deleteApp(item, installFlags));
        try {
            String eventValue;
            // "clone" when the 32 mask is set, otherwise "ghost", matching the text chosen for the
            // delete row.
            if (BitUtils.hasBits(installFlags, 32)) {
                eventValue = "clone";
            } else {
                eventValue = "ghost";
            }
            JSONObject json = new JSONObject();
            json.put("installstyle", eventValue);
            ReportService.reportEvent("uninstall_double_alert", json);
            TraceHelper.recordEvent("uninstall_double_alert");
            AdEventTracker.recordFeedbackAction(false, "unta");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after confirmation. The presenter removes the item; an advert package is also
     * recorded as deleted in AdvertManager, and ADICON_SHOW_INHOME is marked.
     */
    private void deleteApp(AppItem item, int installFlags) {
        fragment.getPresenter().deleteApp(item);
        if (item instanceof AdvertItem) {
            AdvertManager.getInstance().addDeletedPkg(item.getPackageName());
            EventLogger.mark("ADICON_SHOW_INHOME");
        }
        String eventValue;
        // The 32 mask picks the reported event: shortcut_delete when it is set, uninstall_parallel
        // otherwise, each with the package name.
        if (BitUtils.hasBits(installFlags, 32)) {
            try {
                eventValue = "delete";
                JSONObject json = new JSONObject();
                json.put("eventValue", eventValue);
                json.put("package_name", item.getPackageName());
                ReportService.reportEvent("shortcut_delete", json);
                TraceHelper.recordEvent("shortcut_delete");
                AdEventTracker.recordFeedbackAction(false, "shcd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                eventValue = "unistall";
                JSONObject json = new JSONObject();
                json.put("eventValue", eventValue);
                json.put("package_name", item.getPackageName());
                ReportService.reportEvent("uninstall_parallel", json);
                TraceHelper.recordEvent("uninstall_parallel");
                AdEventTracker.recordFeedbackAction(false, "unp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a transparent-styled dialog from dialog_delete_confirm, with upper-cased cancel and
     * delete labels and the given message as body.
     */
    private void showDeleteConfirm(String formatString, Runnable delete) {
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_delete_confirm);

        TextView dialog_btn_cancel = (TextView) dialog.findViewById(R.id.dialog_btn_cancle);
        dialog_btn_cancel.setText(activity.getString(R.string.cancel).toUpperCase());
        dialog_btn_cancel.setOnClickListener(view -> dismissDialog(dialog, view));

        TextView dialog_btn_delete = (TextView) dialog.findViewById(R.id.dialog_btn_delete);
        dialog_btn_delete.setText(activity.getString(R.string.delete).toUpperCase());
        dialog_btn_delete.setOnClickListener(view -> runAndDismiss(delete, dialog, view));

        TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
        dialog_content.setText(formatString);

        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The delete action runs before dismissal, so an exception thrown by it leaves the dialog
     * open.
     */
    private static void runAndDismiss(Runnable delete, Dialog dialog, View view) {
        delete.run();
        dialog.dismiss();
    }

    /**
     * Returns the screen x and y for the popup's top-left corner. x always equals the anchor's
     * left edge; only y depends on where the anchor sits.
     */
    private static int[] computePopupPosition(View anchor, View popupView) {
        int[] position = new int[2];

        int[] anchorPosition = new int[2];
        anchor.getLocationOnScreen(anchorPosition);
        int itemHeight = anchor.getHeight();
        int screenHeight = AppUtils.getScreenHeight();
        // Measuring with UNSPECIFIED gives the popup's natural height before it is attached to a
        // window.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = popupView.getMeasuredHeight();
        // show above the anchor when there is not enough room below it
        boolean onTop = screenHeight - anchorPosition[1] < measuredHeight;
        // The space is taken from the anchor's top edge to the screen height. Example: screen
        // 2000, anchor top 1700, anchor height 200, popup 400 gives 300 < 400, so y = 1300. With
        // anchor top 1000 the space is 1000, so y = 1000 + 200 = 1200.
        if (onTop) {
            position[0] = anchorPosition[0];
            position[1] = anchorPosition[1] - measuredHeight;
        } else {
            position[0] = anchorPosition[0];
            position[1] = anchorPosition[1] + itemHeight;
        }
        return position;
    }
}
