/*
 * Shows the apps kept in the privacy box as a four-column grid and lets the user launch them,
 * install them into the container, unlock them in bulk or uninstall them. The locked package set
 * in AppLockSharePreferences is the source of truth: loadPrivacyApps rebuilds the grid from it on
 * every resume and after each install or unlock, and drops packages whose info can no longer be
 * found. An incoming intent carrying an app info list starts a background install through
 * installPackagesAsync, whose listener posts back to the main thread to refresh the grid and close
 * the progress dialog. A normal/select mode toggle switches the toolbar between browsing and bulk
 * unlocking, while selectedCount and allSelected track the checked items.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.bellevo.ui.task.CommonUtils;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.InstallProgressDialog;
import com.pelvorix.vbox.main.home.repo.AppRepository;
import com.pelvorix.vbox.main.home.repo.RemoveShortcutCallback;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.AppItemInfo;
import com.pelvorix.vbox.main.util.StatusBarUtil;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySpaceTowActivity extends EsActivity implements View.OnClickListener {

    /**
     * Mode values passed to the adapter's setSelectMode; mode == 1 checks elsewhere compare
     * against MODE_SELECT.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_SELECT = 1;
    /**
     * Rebuilt in place by loadPrivacyApps and handed to the adapter, so the grid and this list
     * refer to the same items.
     */
    private List<PrivacyAppItem> appItems;
    private RecyclerView recyclerView;
    private PrivacyAppAdapter privacyAppAdapter;
    private ImageView unlockView;
    private ImageView settingsView;
    private TextView selectAllView;
    private GridLayoutManager gridLayoutManager;
    private Button cancelButton;
    private ImageView addButton;
    /**
     * True once every item is checked; toggleSelectAll uses it to decide whether to check or
     * uncheck everything.
     */
    private boolean allSelected;
    /**
     * mode and selectMode are always changed together in toggleMode; the item click listener reads
     * selectMode.
     */
    private int mode;
    private boolean selectMode;
    /**
     * Number of checked items, updated step by step by item clicks, select-all, unlock and back;
     * toggleSelectAll sets it to an absolute value, which resyncs it.
     */
    private int selectedCount;
    private AppLockSharePreferences privacyStore;
    private InstallProgressDialog progressDialog;
    /**
     * Latest intent, replaced in onNewIntent so that processIntent and onResume read the newest
     * extras rather than the launch intent.
     */
    private Intent intent;

    public PrivacySpaceTowActivity() {
        this.privacyAppAdapter = null;
        this.appItems = new ArrayList();
        this.mode = MODE_NORMAL;
        this.allSelected = false;
        this.selectMode = false;
        this.selectedCount = 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy_space_tow);
        StatusBarUtil.setStatusBar(this, false, R.drawable.shape_gradient_title);
        intent = getIntent();
        privacyStore = AppLockSharePreferences.getInstance();
        // initViews must run before processIntent, because processIntent shows the progress dialog
        // that initViews creates.
        initViews();
        initListeners();
        processIntent();
    }

    private void initViews() {
        this.progressDialog = new InstallProgressDialog(getActivity());
        // The dialog cannot be cancelled by the user; only the install callbacks dismiss it.
        this.progressDialog.setCancelable(false);
        this.recyclerView = findViewById(R.id.recyclerview);
        this.privacyAppAdapter = new PrivacyAppAdapter(this);
        this.gridLayoutManager = new GridLayoutManager(this, 4);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.unlockView = findViewById(R.id.unlock);
        this.settingsView = findViewById(R.id.settings);
        this.selectAllView = findViewById(R.id.all_select);
        this.cancelButton = findViewById(R.id.btn_cancle);
        this.addButton = findViewById(R.id.floatingActionButton);
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_content)).setText(getResources().getString(R.string.privacy_box));
        ReportService.reportEvent("private_second_page_show");
        // Drops the tile locally first so the grid updates at once, then uninstalls from user 0
        // and removes the package from the locked set; empty package names are ignored and
        // position must index appItems.
        this.privacyAppAdapter.setUninstallListener(new PrivacyAppAdapter.RemoveListener() {
            @Override
            public void onRemove(int position, String packageName) {
                if (!TextUtils.isEmpty(packageName)) {
                    PrivacySpaceTowActivity.this.appItems.remove(position);
                    PrivacySpaceTowActivity.this.privacyAppAdapter.updateItems(PrivacySpaceTowActivity.this.appItems, false);
                    PrivacySpaceTowActivity.this.uninstallApp(packageName, 0);
                    PrivacySpaceTowActivity.this.removeAppFromPrivacy(packageName);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored in the field because processIntent reads that field, not
        // getIntent.
        this.intent = intent;
        processIntent();
    }

    /**
     * Installs only when the extra holds at least one entry; for example, a three-entry list sets
     * the dialog's installed count to 3 and installs with flags 32, without launching afterwards.
     */
    private void processIntent() {
        List parcelableArrayListExtra = intent.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
        if (parcelableArrayListExtra != null && parcelableArrayListExtra.size() > 0) {
            this.progressDialog.setInstalledCount(parcelableArrayListExtra.size());
            this.progressDialog.show();
            installPackagesAsync(parcelableArrayListExtra, 32, true, false);
        }
    }

    /**
     * For each locked package, the label and icon come from the package info outside the
     * container; a package with no such info is removed from the locked set instead of being
     * shown.
     */
    private void loadPrivacyApps() {
        this.appItems.clear();
        PackageManager packageManager = getPackageManager();
        Set<String> apps = privacyStore.getLockedPkgs();
        if (apps.size() > 0) {
            for (String s : apps) {
                PackageInfo outsidePackageInfo = LibAppPluginOps.getOutsidePackageInfo(s, 0);
                if (outsidePackageInfo != null) {
                    String label = outsidePackageInfo.applicationInfo.loadLabel(packageManager).toString();
                    String packageName = outsidePackageInfo.packageName;

                    PrivacyAppItem item = new PrivacyAppItem();
                    item.setTitle(label);
                    item.setPackageName(packageName);
                    item.setIcon(outsidePackageInfo.applicationInfo.loadIcon(packageManager));
                    this.appItems.add(item);
                } else {
                    removeAppFromPrivacy(s);
                }
            }
        }
        // The adapter is reattached on every load, then given the rebuilt list.
        this.recyclerView.setAdapter(this.privacyAppAdapter);
        this.privacyAppAdapter.updateItems(this.appItems, false);
        // Runs after the loop so the button reflects any packages just removed from the store.
        updateUnlockButton();
    }

    /**
     * Clears every trace of the package in user 0 (its shortcut, its repository model and its
     * pending 64-bit install marker) before asking the container to uninstall it, and returns that
     * result.
     */
    public boolean uninstallApp(String packageName, int userId) {
        LibAppPluginOps.removeShortcut(userId, packageName, null, new RemoveShortcutCallback(this, 32, false));
        AppRepository.getInstance().removeAppModel(packageName);
        getSharedPreferences("home_64install_pkg", 0)
                .edit()
                .remove(packageName)
                .apply();
        return LibAppPluginOps.uninstallPackageAsUser(packageName, userId);
    }

    /**
     * Enabled and fully opaque only while the store holds at least one locked package; otherwise
     * disabled at half alpha.
     */
    private void updateUnlockButton() {
        if (privacyStore.getLockedPkgs().size() > 0) {
            this.unlockView.setEnabled(true);
            this.unlockView.setAlpha(1.0f);
            return;
        }
        this.unlockView.setEnabled(false);
        this.unlockView.setAlpha(0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the intent still carries an install list, the reload is skipped because the
        // install path reloads the grid when it finishes.
        List parcelableArrayListExtra = intent.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
        if (parcelableArrayListExtra == null || parcelableArrayListExtra.size() <= 0) {
            loadPrivacyApps();
        }
    }

    private void initListeners() {
        this.settingsView.setOnClickListener(this);
        this.unlockView.setOnClickListener(this);
        this.selectAllView.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.privacyAppAdapter.setItemClickListener(new PrivacyAppAdapter.SelectListener() {
            @Override
            public void onSelect(int i, List<PrivacyAppItem> list) {
                // A negative index or an empty list is ignored.
                if (i < 0) {
                    return;
                }
                if (list.size() == 0) {
                    return;
                }
                PrivacyAppItem item = list.get(i);
                if (PrivacySpaceTowActivity.this.selectMode) {
                    if (!item.isSelected()) {
                        PrivacySpaceTowActivity.this.selectedCount++;
                        item.setSelected(true);
                        // With three items, checking the third makes selectedCount 3, which equals
                        // the list size, so allSelected becomes true and the label changes.
                        if (PrivacySpaceTowActivity.this.selectedCount == list.size()) {
                            PrivacySpaceTowActivity.this.allSelected = true;
                            PrivacySpaceTowActivity.this.selectAllView.setText("取消全选");
                        }
                    } else {
                        item.setSelected(false);
                        PrivacySpaceTowActivity.this.selectedCount = PrivacySpaceTowActivity.this.selectedCount - 1;
                        // Any uncheck means not everything is selected, so allSelected is cleared
                        // and the label is reset.
                        PrivacySpaceTowActivity.this.allSelected = false;
                        PrivacySpaceTowActivity.this.selectAllView.setText("全选");
                    }
                    PrivacySpaceTowActivity.this.privacyAppAdapter.notifyDataSetChanged();
                    // The unlock (cancel) button is usable only while at least one item is
                    // checked.
                    if (PrivacySpaceTowActivity.this.selectedCount > 0) {
                        PrivacySpaceTowActivity.this.updateCancelButton(true);
                    } else {
                        PrivacySpaceTowActivity.this.updateCancelButton(false);
                    }
                } else if (LibAppPluginOps.isAppInstalledAsUser(0, item.getPackageName())) {
                    PrivacySpaceTowActivity.this.openApp(item.getPackageName(), (AppItem) null);
                } else {
                    PrivacySpaceTowActivity.this.ensureRuntimeAndLaunch(item.getPackageName());
                }
            }
        });
    }

    /**
     * Enabled shows white text, disabled shows black text.
     */
    private void updateCancelButton(boolean enabled) {
        if (enabled) {
            this.cancelButton.setEnabled(true);
            this.cancelButton.setTextColor(getResources().getColor(R.color.color_white));
            return;
        }
        this.cancelButton.setEnabled(false);
        this.cancelButton.setTextColor(getResources().getColor(R.color.colorBlack));
    }

    /**
     * Uses the given item when one is supplied; otherwise it builds an AppInfoModel from the
     * installed info and does nothing if the package is not installed.
     */
    private void openApp(String packageName, AppItem homeItem) {
        if (homeItem != null) {
            launchApp(homeItem, false);
            return;
        }
        EsInstalledApkInfo installedAppInfo = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
        if (installedAppInfo != null) {
            launchApp(new AppInfoModel(this, installedAppInfo), false);
        }
    }

    /**
     * With the engine enabled, the engine dialog appears only when the x32 check fails and the
     * runtime differs. With it disabled, a matching runtime is required, and the guide dialog also
     * reports an event.
     */
    private void ensureRuntimeAndLaunch(String packageName) {
        if (LibAppPluginOps.engineEnabled()) {
            if (!LibAppPluginOps.checkX32Exist() && !LibAppPluginOps.hasSameRuntime(packageName)) {
                AppUtils.showInstallEngineDialog((Context) this);
            } else {
                installAndLaunch(packageName);
            }
        } else if (!LibAppPluginOps.hasSameRuntime(packageName)) {
            AppUtils.showInstallEngineDialog((Context) this);
            ReportService.reportEvent("64engine_show_guide");
        } else {
            installAndLaunch(packageName);
        }
    }

    /**
     * Builds a one-entry list from the package's sourceDir and installs it with
     * launch-after-install on, showing a dialog sized for one app.
     */
    private void installAndLaunch(String packageName) {
        this.progressDialog.setInstalledCount(1);
        this.progressDialog.show();
        PackageInfo outsidePackageInfo = LibAppPluginOps.getOutsidePackageInfo(packageName, 0);
        List<ApkDataLite> arrayList = new ArrayList<>();
        arrayList.add(new ApkDataLite(outsidePackageInfo.packageName, outsidePackageInfo.applicationInfo.sourceDir, true));
        installPackagesAsync(arrayList, 32, true, true);
    }

    /**
     * Runs on a plain background thread, so every UI touch is posted to the main thread. It builds
     * an ordered map from APK path to install flags, covering only packages not yet installed in
     * user 0.
     */
    private void installPackagesAsync(final List<ApkDataLite> apkList, final int flags, final boolean showProgress, final boolean launchAfterInstall) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                final PackageManager packageManager = PrivacySpaceTowActivity.this.getPackageManager();

                for (ApkDataLite apkDataLite : apkList) {
                    if (LibAppPluginOps.getInstalledAppInfo(apkDataLite.packageName, 0) == null) {
                        // Every queued package gets bit 128 added; with flags 32 the result is
                        // 160.
                        int installFlags = flags | 128;
                        if (LibAppPluginOps.engineEnabled()) {
                            // Three outcomes when the engine is on: same runtime or no x32 leads
                            // to a plain queue if the inner test passes; x32 present with a
                            // different runtime queues with 1024 added (32|128|1024 = 1184); no
                            // x32 and a different runtime is recorded for later and not queued.
                            if (LibAppPluginOps.hasSameRuntime(apkDataLite.packageName) || !LibAppPluginOps.checkX32Exist()) {
                                if (LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime(apkDataLite.packageName)) {
                                    linkedHashMap.put(apkDataLite.apkPath, Integer.valueOf(installFlags));
                                } else {
                                    // No matching runtime available: remember the app for a later 64-bit install
                                    final AppItemInfo appInfo = new AppItemInfo();
                                    PackageInfo outsidePackageInfo = LibAppPluginOps.getOutsidePackageInfo(apkDataLite.packageName, 0);
                                    if (outsidePackageInfo != null) {
                                        appInfo.icon = outsidePackageInfo.applicationInfo.loadIcon(packageManager);
                                        appInfo.label = outsidePackageInfo.applicationInfo.loadLabel(packageManager).toString();
                                        appInfo.packageName = outsidePackageInfo.packageName;
                                        appInfo.packageInfo = outsidePackageInfo;
                                        PrivacySpaceTowActivity.this.getSharedPreferences("home_64install_pkg", 0)
                                                .edit()
                                                .putString(appInfo.packageName, appInfo.packageName)
                                                .apply();
                                        PrivacySpaceTowActivity.this.getSharedPreferences("home_recommend_pkg", 0)
                                                .edit()
                                                .remove(appInfo.packageName)
                                                .apply();
                                    }
                                    // The progress still advances for a package that was recorded
                                    // but not queued, so the dialog's count keeps matching the
                                    // input list.
                                    CommonUtils.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PrivacySpaceTowActivity.this.progressDialog.incrementProgress();

                                        }
                                    });
                                }
                            } else {
                                linkedHashMap.put(apkDataLite.apkPath, Integer.valueOf(installFlags | 1024));
                            }
                        } else if (LibAppPluginOps.hasSameRuntime(apkDataLite.packageName)) {
                            linkedHashMap.put(apkDataLite.apkPath, Integer.valueOf(installFlags));
                        }
                    }
                }
                // Nothing queued means no install callback will refresh the screen, so the grid is
                // reloaded and the dialog closed here.
                if (linkedHashMap.size() == 0) {
                    CommonUtils.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            PrivacySpaceTowActivity.this.loadPrivacyApps();
                            PrivacySpaceTowActivity.this.progressDialog.dismiss();

                        }
                    });
                }
                LibAppPluginOps.installPackages(linkedHashMap, new LibAppPluginOps.ApkRequestListener() {

                    @Override
                    public void onRequestInstall(final String installerPkg, final String installedPkg, final boolean installed, boolean success, String message) {
                        // After a successful install the grid is rebuilt; the dialog is dismissed
                        // only if the activity still exists.
                        if (installed && success) {
                            CommonUtils.postToMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    PrivacySpaceTowActivity.this.loadPrivacyApps();
                                    if (!PrivacySpaceTowActivity.this.isDestroyed()) {
                                        PrivacySpaceTowActivity.this.progressDialog.dismiss();
                                    }

                                }
                            });
                        }
                        if (!success) {
                            // A failure whose message contains "receiver sum" takes the package
                            // out of the locked set, shows the limit toast and returns, which
                            // skips reporting, progress and launch.
                            if (message != null && message.contains("receiver sum")) {
                                CommonUtils.postToMainThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        PrivacySpaceTowActivity.this.removeAppFromPrivacy(installedPkg);
                                        Toast.makeText(PrivacySpaceTowActivity.this, R.string.clone_app_beyond_limit, Toast.LENGTH_LONG).show();

                                    }
                                });
                                if (PrivacySpaceTowActivity.this.progressDialog != null) {
                                    PrivacySpaceTowActivity.this.progressDialog.dismiss();
                                    return;
                                }
                                return;
                            }
                        } else {
                            PrivacySpaceTowActivity.this.reportAddSuccess(installedPkg);
                        }
                        // A callback for a package that was not installed still closes the dialog.
                        if (!installed) {
                            CommonUtils.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!PrivacySpaceTowActivity.this.isDestroyed()) {
                                        PrivacySpaceTowActivity.this.progressDialog.dismiss();
                                    }
                                }
                            });
                        }

                        // The repository model drives the progress tick and the cleanup of both
                        // preference markers; the listed games package is excluded from both.
                        final AppItem appItem = AppRepository.getInstance().getAppModel(installedPkg);
                        if (appItem != null && !installedPkg.equals("com.google.android.play.games")) {
                            CommonUtils.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    advanceProgress();
                                }
                            });
                            PrivacySpaceTowActivity.this.getSharedPreferences("home_recommend_pkg", 0).edit().remove(appItem.getPackageName()).apply();
                            PrivacySpaceTowActivity.this.getSharedPreferences("home_64install_pkg", 0).edit().remove(appItem.getPackageName()).apply();

                        }
                        // Launch happens only for an installed package with a known model, and
                        // only when the caller asked for it.
                        if (installed && appItem != null && launchAfterInstall) {
                            PrivacySpaceTowActivity.this.launchApp(appItem, false);
                        }
                    }

                    private void advanceProgress() {
                        PrivacySpaceTowActivity.this.progressDialog.incrementProgress();
                    }

                    @Override
                    public void onRequestUninstall(String packageName) {
                    }
                });
            }
        }.start();
    }

    /**
     * Reports the success event with the package under the "package_name" key.
     */
    private void reportAddSuccess(String name) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("package_name", name);
            ReportService.reportEvent("privacy_addapp_sucess", jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as reportAddSuccess but with the key "pkg" and a caller-chosen event name.
     */
    private void reportPackageEvent(String event, String packageName) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("pkg", packageName);
            ReportService.reportEvent(event, jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_select:
                toggleSelectAll();
                return;
            case R.id.btn_cancle:
                // Removes every checked package from the store and counts it down from
                // selectedCount. If none remain checked, select mode is left; then the grid is
                // rebuilt from the store and PLUG_UPDATE_ACTION is broadcast.
                List<PrivacyAppItem> items = this.privacyAppAdapter.getItems();
                int i = 0;
                int unlockedCount = 0;
                while (i < items.size()) {
                    PrivacyAppItem item = items.get(i);
                    if (item.isSelected()) {
                        removeAppFromPrivacy(item.getPackageName());
                        unlockedCount++;
                        this.selectedCount--;
                    }
                    i++;
                }
                if (unlockedCount > 0) {
                    Toast.makeText(this, getResources().getString(R.string.unlock_success), Toast.LENGTH_SHORT).show();
                }
                if (this.selectedCount <= 0) {
                    toggleMode();
                }
                loadPrivacyApps();
                sendBroadcast(new Intent(AppConstants.PLUG_UPDATE_ACTION));
                return;
            case R.id.floatingActionButton:
                ReportService.reportEvent("private_second_page_add_click");
                // The list picks up newly added apps through onResume when this screen returns.
                startActivity(new Intent(this, PrivacySpaceActivity.class));
                return;
            case R.id.settings:
                showMorePopup(view);
                return;
            case R.id.title_back:
                // In select mode, back clears all checks and returns to normal mode instead of
                // closing the screen.
                if (this.mode == 1) {
                    List<PrivacyAppItem> items2 = this.privacyAppAdapter.getItems();
                    for (int i3 = 0; i3 < items2.size(); i3++) {
                        PrivacyAppItem item2 = items2.get(i3);
                        if (item2.isSelected()) {
                            item2.setSelected(false);
                            this.selectedCount--;
                        }
                    }
                    toggleMode();
                    return;
                }
                finish();
                return;
            case R.id.unlock:
                ReportService.reportEvent("private_second_page_unlock_click");
                // Tapping unlock enters select mode; the actual unlock happens through btn_cancle.
                toggleMode();
                return;
            default:
                return;
        }
    }

    /**
     * Entering select mode hides settings, unlock and add, and shows the cancel button disabled
     * until something is checked; leaving restores them. The adapter gets the new mode value in
     * both cases.
     */
    private void toggleMode() {
        this.mode = this.mode == MODE_NORMAL ? MODE_SELECT : MODE_NORMAL;
        if (this.mode == MODE_SELECT) {
            this.selectMode = true;
            this.settingsView.setVisibility(View.GONE);
            this.unlockView.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.VISIBLE);
            updateCancelButton(false);
            this.addButton.setVisibility(View.GONE);
        } else {
            this.selectMode = false;
            this.settingsView.setVisibility(View.VISIBLE);
            this.unlockView.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.GONE);
            this.addButton.setVisibility(View.VISIBLE);
        }
        this.privacyAppAdapter.setSelectMode(this.mode);
    }

    private void showMorePopup(View view) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.app_lock_popup, null);
        TextView textView = inflate.findViewById(R.id.app_lock_forget_password);
        TextView textView2 = inflate.findViewById(R.id.app_lock_hide_track);
        TextView textView3 = inflate.findViewById(R.id.shortcut);
        // Wrap-content size on both axes; being focusable and touchable outside, with a background
        // drawable set, lets outside touches close it.
        PopupWindow popupWindow = new PopupWindow(inflate, -2, -2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final TextView textView4 = textView;
        final TextView textView5 = textView2;
        final TextView textView6 = textView3;
        final PopupWindow popupWindow2 = popupWindow;
        // One listener serves all three rows, tells them apart by view identity, and closes the
        // popup after any of them.
        View.OnClickListener listener = new View.OnClickListener() {
            // With a saved password, verification runs first with TYPE ResetPassword. Without one,
            // the reset screen opens with SkipVerifyOldPassword, so it starts at new-password
            // entry.
            void openChangePassword() {
                if (PasswordManager.hasPassword()) {
                    Intent intent = new Intent(PrivacySpaceTowActivity.this, VerifyNumberActivity.class);
                    intent.putExtra("TYPE", "ResetPassword");
                    PrivacySpaceTowActivity.this.startActivity(intent);
                    return;
                }
                Intent intent2 = new Intent(PrivacySpaceTowActivity.this, ResetGuideNumberActivity.class);
                intent2.putExtra("SkipVerifyOldPassword", true);
                PrivacySpaceTowActivity.this.startActivity(intent2);
            }

            @Override
            public void onClick(View view) {
                if (view == textView4) {
                    ReportService.reportEvent("private_second_page_more_changepass_click");
                    openChangePassword();
                } else if (view == textView5) {
                    ReportService.reportEvent("private_second_page_more_share_click");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    // Plain-text share built from the share_content string and a store link,
                    // wrapped in a chooser.
                    intent.putExtra("android.intent.extra.TEXT", PrivacySpaceTowActivity.this.getResources().getString(R.string.share_content) + "<a>" + "https://play.google.com/store/apps/details?id=com.example.app" + "</a>");
                    intent.setType("text/plain");
                    PrivacySpaceTowActivity.this.startActivity(Intent.createChooser(intent, PrivacySpaceTowActivity.this.getResources().getString(R.string.share_to)));
                } else if (view == textView6) {
                    ReportService.reportEvent("private_second_page_shortcut_click");
                    AppUtils.addLockShortcut(PrivacySpaceTowActivity.this, PrivacySpaceTowActivity.this.getResources().getString(R.string.privacy_box), R.drawable.image_icon_privacy_box);
                }
                popupWindow2.dismiss();
            }
        };
        textView4.setOnClickListener(listener);
        textView5.setOnClickListener(listener);
        textView6.setOnClickListener(listener);
        popupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Checks or unchecks every adapter item and sets selectedCount absolutely; for example, five
     * items give a count of 5 or 0. Nothing happens if the adapter is null.
     */
    private void toggleSelectAll() {
        if (this.privacyAppAdapter != null) {
            if (!this.allSelected) {
                int size = this.privacyAppAdapter.getItems().size();
                for (int i = 0; i < size; i++) {
                    this.privacyAppAdapter.getItems().get(i).setSelected(true);
                }
                this.selectedCount = this.privacyAppAdapter.getItems().size();
                this.selectAllView.setText("取消全选");
                this.allSelected = true;
            } else {
                int size2 = this.privacyAppAdapter.getItems().size();
                for (int i2 = 0; i2 < size2; i2++) {
                    this.privacyAppAdapter.getItems().get(i2).setSelected(false);
                }
                this.selectedCount = 0;
                this.selectAllView.setText("全选");
                this.allSelected = false;
            }
            if (this.selectedCount > 0) {
                updateCancelButton(true);
            } else {
                updateCancelButton(false);
            }
            this.privacyAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty name skips the store and the report, but the unlock button is still refreshed.
     */
    private void removeAppFromPrivacy(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            privacyStore.removeLockedPkg(packageName);
            reportPackageEvent("private_remove_app", packageName);
        }
        updateUnlockButton();
    }

    /**
     * Only AppInfoModel items go through LoadingActivity, with their newApp flag cleared. WhatsApp
     * with a theme other than "normal" gets the themed bundle. setPackageLaunch runs for any item,
     * errors are only printed, and the start event is always reported.
     */
    public void launchApp(AppItem appItem, boolean quickInstall) {
        try {
            String packageName = appItem.getPackageName();
            if (appItem instanceof AppInfoModel) {
                AppInfoModel appInfoModel = (AppInfoModel) appItem;
                appInfoModel.newApp = false;
                String selectedTheme = VipMemberManager.getInstance().getSelectedTheme();
                if (appItem.getPackageName().equals("com.whatsapp") && !TextUtils.isEmpty(selectedTheme) && !selectedTheme.equalsIgnoreCase("normal")) {
                    LoadingActivity.start(this, appItem, 0, false, BundleHelper.createBundle(3, selectedTheme));
                } else {
                    LoadingActivity.start(this, appInfoModel, 0, quickInstall, BundleHelper.createLaunchBundle(0));
                }
            }
            LibAppPluginOps.setPackageLaunch(0, packageName, true);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("package_name", appItem.getPackageName());
            ReportService.reportEvent("private_start_app", jSONObject);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.mode == 1) {
            List<PrivacyAppItem> items = this.privacyAppAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                PrivacyAppItem item = items.get(i);
                if (item.isSelected()) {
                    item.setSelected(false);
                    this.selectedCount--;
                }
            }
            toggleMode();
            return;
        }
        finish();
    }
}
