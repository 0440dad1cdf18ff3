/*
 * Drives the home screen for apps run through LibAppPluginOps. It loads the device's installed
 * packages and a recommend map, turns them into recommendation items, then merges in the engine's
 * own app models, sorts the result and hands it to the view. It also launches, installs, clones,
 * deletes, hides and pins apps on the view's behalf. Several SharedPreferences files act as shared
 * state between these paths: home_64install_pkg holds apps kept as pending entries,
 * home_recommend_pkg holds recommendations already picked, and HOME_APP_INDEX holds saved
 * positions. Install work runs on a background thread and posts its view calls through
 * UiThreadPoster.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.util.EventLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.home.repo.AppListHelper;
import com.pelvorix.vbox.main.home.repo.AppRepository;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.AppItemInfo;
import com.pelvorix.vbox.main.home.models.CloneAppItem;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.ModuleItem;
import com.pelvorix.vbox.main.home.models.PlugAppItem;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.manager.AppRecommendManager;
import com.pelvorix.vbox.main.home.repo.RemoveShortcutCallback;
import com.pelvorix.vbox.main.receiver.ReceiverActions;
import com.pelvorix.vbox.main.thread.UiThreadPoster;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.pelvorix.vbox.main.util.ShortcutHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibUserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.multiple.MultipleResults;

/**
 * Keeps the view, its host activity and one AppListHelper built from that activity, and uses the
 * same activity for every preference file and package lookup below.
 */
class HomePresenter implements HomeContract.Presenter {
    private HomeContract.HomeView view;
    private Activity activity;
    private AppListHelper helper;

    /**
     * The view must already return its host activity, because the helper is built from it before
     * the presenter registers itself with the view.
     */
    HomePresenter(HomeContract.HomeView view) {
        this.view = view;
        activity = view.getHostActivity();
        helper = new AppListHelper(activity);
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        loadApps();
        // Once the marker is set after the first showing, later starts skip the guide.
        if (!EventLogger.isMarked("Should show add app guide")) {
            view.showAddAppGuide();
            EventLogger.mark("Should show add app guide");
        }
    }

    @Override
    public void launchApp(AppItem item, boolean requestNewTask) {
        // Any failure while starting the launch, including a null package name or a failing cast,
        // is caught and only printed, so the caller gets no signal.
        try {
            String pkg = item.getPackageName();
            if (item instanceof AppInfoModel) {
                ((AppInfoModel) item).newApp = false;
                String theme = VipMemberManager.getInstance().getSelectedTheme();
                // For the one package named in this check, a selected theme that is non-empty and
                // not normal (in any case) sends a themed bundle with code 3 and ignores
                // requestNewTask; otherwise the plain launch bundle is used.
                if (item.getPackageName().equals("com.whatsapp") && !TextUtils.isEmpty(theme) && !theme.equalsIgnoreCase("normal"))
                    LoadingActivity.start(activity, item, 0, false, BundleHelper.createBundle(3, theme));
                else
                    LoadingActivity.start(activity, (AppInfoModel) item, 0, requestNewTask, BundleHelper.createLaunchBundle(0));
            } else if (item instanceof ModuleItem) {
                // Module items pass their sortOrder into the launch bundle instead of 0.
                LoadingActivity.start(activity, item, 0, requestNewTask, BundleHelper.createLaunchBundle(((ModuleItem) item).sortOrder));
            } else if (item instanceof CloneAppItem) {
                ((CloneAppItem) item).newApp = false;
                // Clone items launch under their own index with no bundle.
                LoadingActivity.start(activity, (CloneAppItem) item, ((CloneAppItem) item).index, requestNewTask, null);
            }

            // Runs for every item that reached this point, with user 0 even for clones and even
            // when the item matched none of the three types.
            LibAppPluginOps.setPackageLaunch(0, pkg, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadApps() {
        view.showLoading();
        fetchHomeData();
    }

    private void fetchHomeData() {
        // The same list is filled across both async stages: recommendation items first, then
        // pending items and app models in mergeApps.
        List<AppItem> result = new ArrayList<>();

        helper.loadAllSources(activity)
                .done(multipleResults -> onDataLoaded(result, multipleResults));
    }

    private void onDataLoaded(List<AppItem> result, MultipleResults multipleResults) {
        // The casts are unchecked; result 0 is taken as the installed package list and result 1 as
        // the recommend map, in the order loadAllSources resolves them.
        List<PackageInfo> packageInfoList = (List<PackageInfo>) multipleResults.get(0).getResult();

        EsLog.d("recommend", "result = " + multipleResults.get(1).getResult().toString());
        // Fills result with HotItem entries before the app models are loaded.
        addRecommendApps((LinkedHashMap<String, String>) multipleResults.get(1).getResult(), packageInfoList, result);

        // If this second load fails, the view gets onLoadFailed and the partly filled result is
        // never delivered.
        helper.loadAppModels()
                .done((appData) -> mergeApps(result, appData))
                .fail(this.view::onLoadFailed);
    }

    private void mergeApps(List<AppItem> result, List<AppItem> appData) {
        for (int i = 0; i < appData.size(); i++) {
            EsLog.d("getVirtualApps", "appData  packageName = " + appData.get(i).getPackageName());
        }

        // Must run before addInstalled64Apps: each app removed here is written to
        // home_64install_pkg, which the next call reads, so it comes back in this same list as a
        // pending AppItemInfo instead of an engine app.
        uninstallIncompatible(appData);
        addInstalled64Apps(result);
        result.addAll(appData);
        // Sorts ascending by getIndex. Collections.sort is stable, so equal indexes keep insertion
        // order: recommendations, then pending items, then models. Example: indexes 2, 0, 2 become
        // 0, 2, 2 with the two 2s in their original order.
        Collections.sort(result, (d1, d2) -> {
            if (d1.getIndex() - d2.getIndex() > 0)
                return 1;
            else if (d1.getIndex() == d2.getIndex())
                return 0;
            else
                return -1;
        });

        // The count passed is the number of app models left after removal, not the size of the
        // merged list.
        view.onDataLoaded(result, appData.size());
    }

    private void uninstallIncompatible(List<AppItem> filterResult) {
        List<AppItem> uninstallApps = new ArrayList<>();
        for (int i = 0; i < filterResult.size(); i++) {
            AppItem appData = filterResult.get(i);
            // The engine and 32-bit checks do not depend on the item, so when the engine is on and
            // checkX32Exist is false, every app lacking the same runtime is torn down.
            if (LibAppPluginOps.engineEnabled() && !LibAppPluginOps.hasSameRuntime(appData.getPackageName()) && !LibAppPluginOps.checkX32Exist()) {
                EsLog.d("uninstall", "uninstall app == " + appData.getPackageName());
                // Asks the shortcut receiver to drop the app's home-screen shortcut before the app
                // itself is removed.
                Intent intent = new Intent(ReceiverActions.ShortcutAction.REMOVE_ACTION);
                intent.putExtra("package_name", appData.getPackageName());
                activity.sendBroadcast(intent);
                // deleteApp also removes the item from the view and catches its own errors, so one
                // failure does not stop the loop.
                deleteApp(appData);
                ProcessManager.getInstance().killPackage(appData.getPackageName(), false);
                // Collected and removed after the loop so the list is not changed while it is
                // being indexed.
                uninstallApps.add(appData);
                new PreferenceStore(activity, "home_64install_pkg").putValue(appData.getPackageName(), appData.getPackageName());
            }
        }

        // The marker is set on every pass, whether or not anything was removed.
        EventLogger.mark("check64app_unintall");
        if (uninstallApps.size() > 0) {
            filterResult.removeAll(uninstallApps);
        }
    }

    /**
     * Builds a pending item for each package recorded in home_64install_pkg that still exists
     * outside the engine; a package that is gone is skipped but stays in the preference.
     */
    private void addInstalled64Apps(List<AppItem> filterResult) {
        PackageManager mPm = activity.getPackageManager();

        Map<String, PackageInfo> allInstallApps = new LinkedHashMap<String, PackageInfo>();
        SharedPreferences pref = activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE);
        Map<String, String> allValues = (Map<String, String>) pref.getAll();

        if (allValues != null && allValues.size() > 0) {
            for (Map.Entry<String, String> entry : allValues.entrySet()) {
                String key = entry.getKey();
                AppItemInfo appInfo = new AppItemInfo();
                PackageInfo pkgInfo = LibAppPluginOps.getOutsidePackageInfo(key, 0);
                if (pkgInfo != null) {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
                    // A saved position from HOME_APP_INDEX becomes the item's type; a stored value
                    // that is not an integer makes parseInt throw out of this method.
                    String index = sharedPreferences.getString(key, "");
                    if (!TextUtils.isEmpty(index)) {
                        appInfo.type = Integer.parseInt(index);
                    }
                    appInfo.icon = pkgInfo.applicationInfo.loadIcon(mPm);
                    appInfo.label = pkgInfo.applicationInfo
                            .loadLabel(mPm).toString();
                    appInfo.packageName = pkgInfo.packageName;
                    appInfo.packageInfo = pkgInfo;

                    filterResult.add(appInfo);
                }
            }
        }
    }

    /**
     * Picks one of two modes by the stored hasDone value. Once it is set, it rebuilds HotItems
     * from the records in home_recommend_pkg. While it is empty, it picks up to
     * RECOMMEND_SHOW_COUNT apps from the recommend map, records them, sets hasDone and replaces
     * filterResult with them.
     */
    private void addRecommendApps(Map<String, String> freqRecommendApps, List<PackageInfo> result, List<AppItem> filterResult) {
        PackageManager mPm = activity.getPackageManager();

        Map<String, PackageInfo> allInstallApps = new LinkedHashMap<String, PackageInfo>();
        List<AppItem> matchResult = new ArrayList<AppItem>();

        EsLog.d("recommend", "freqRecommendApps = " + freqRecommendApps.toString());
        final Map<String, String> mReCommendApps;
        // An empty map from the loader falls back to the resource list limited to installed
        // packages.
        if (freqRecommendApps.size() == 0) {
            mReCommendApps = buildRecommendMap(result);
        } else {
            mReCommendApps = freqRecommendApps;
        }
        String hasDone = PreferenceHelper.getInstance().getString("hasDone", "");
        // isDone is true while nothing is stored, so the branch that reads saved picks runs only
        // after the first pick has set the value.
        boolean isDone = TextUtils.isEmpty(hasDone);

        EsLog.d("recommend", "isdone = " + isDone);
        if (!isDone) {
            allInstallApps = new LinkedHashMap<String, PackageInfo>();
            SharedPreferences pref = activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE);
            Map<String, String> allValues = (Map<String, String>) pref.getAll();

            if (allValues != null && allValues.size() > 0) {
                // index grows for every entry, including packages that are gone, so saved
                // positions can skip numbers; an index AppRecommendManager already holds wins over
                // the counter.
                int index = 0;
                for (Map.Entry<String, String> entry : allValues.entrySet()) {
                    String key = entry.getKey();
                    HotItem appInfo = new HotItem();
                    PackageInfo infoApp = LibAppPluginOps.getOutsidePackageInfo(key, 0);
                    if (infoApp != null) {
                        if (!AppRecommendManager.getInstance().hasIndex(infoApp.packageName)) {
                            AppRecommendManager.getInstance().saveIndex(infoApp.packageName, index);
                            appInfo.type = index;
                        } else {
                            appInfo.type = AppRecommendManager.getInstance().getAppIndex(infoApp.packageName);
                        }
                        appInfo.icon = infoApp.applicationInfo.loadIcon(mPm);
                        appInfo.label = infoApp.applicationInfo
                                .loadLabel(mPm).toString();
                        appInfo.packageName = infoApp.packageName;
                        appInfo.packageInfo = infoApp;

                        // With the engine on, only hidden apps are dropped; with it off, the app
                        // must also share the runtime.
                        if (LibAppPluginOps.engineEnabled()) {
                            if (!AppListHelper.isHidden(infoApp)) {
                                filterResult.add(appInfo);
                            }
                        } else {
                            if (!AppListHelper.isHidden(infoApp)) {
                                if (LibAppPluginOps.hasSameRuntime(appInfo.getPackageName())) {
                                    filterResult.add(appInfo);
                                }
                            }
                        }
                    }
                    index++;
                }
            }
        } else {
            // Orders any existing items by where their package sits among the recommend keys.
            sortByRecommend(filterResult, freqRecommendApps);
            // The default is 3; a stored value is parsed as an int, so a non-numeric one throws.
            String recommendCount = PreferenceHelper.getInstance().getString("RECOMMEND_SHOW_COUNT", "3");
            int mReconmmendShowCount = 3;
            if (!TextUtils.isEmpty(recommendCount)) {
                mReconmmendShowCount = Integer.parseInt(recommendCount);
            }


            // Re-checks hasDone and writes it before the loop, so this pick happens once and only
            // when the map has entries.
            if (mReCommendApps.size() > 0 && TextUtils.isEmpty(PreferenceHelper.getInstance().getString("hasDone", ""))) {
                String hasValue = "true";
                PreferenceHelper.getInstance().putValue("hasDone", hasValue);
                List<AppItem> datas = new ArrayList<AppItem>();
                int shownCount = 0;
                for (Map.Entry<String, String> entry : mReCommendApps.entrySet()) {
                    EsLog.d("recommend", "reCommendApps is == " + entry.getKey());
                    // shownCount grows only for apps that pass the filters, so missing or filtered
                    // packages do not use up the limit. Example: limit 3 and keys A, B, C, D with
                    // B not installed picks A, C, D with types 0, 1, 2, unless AppRecommendManager
                    // already held their indexes.
                    if (shownCount >= mReconmmendShowCount)
                        break;
                    PackageInfo infoApp = LibAppPluginOps.getOutsidePackageInfo(entry.getKey(), 0);
                    if (infoApp != null) {

                        HotItem appInfo = new HotItem();
                        appInfo.icon = infoApp.applicationInfo.loadIcon(mPm);
                        appInfo.label = infoApp.applicationInfo.loadLabel(mPm).toString();
                        appInfo.packageName = infoApp.packageName;
                        if (!AppRecommendManager.getInstance().hasIndex(appInfo.packageName)) {
                            AppRecommendManager.getInstance().saveIndex(appInfo.packageName, shownCount);
                            appInfo.type = shownCount;
                        } else {
                            appInfo.type = AppRecommendManager.getInstance().getAppIndex(appInfo.packageName);
                        }
                        appInfo.packageInfo = infoApp;

                        if (LibAppPluginOps.engineEnabled()) {
                            if (!AppListHelper.isHidden(infoApp)) {
                                datas.add(appInfo);
                                // Records the pick so later loads rebuild it through the
                                // saved-picks branch.
                                activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE).edit().putString(entry.getKey(), entry.getKey()).commit();
                                shownCount++;
                            }
                        } else {
                            if (!AppListHelper.isHidden(infoApp)) {
                                if (LibAppPluginOps.hasSameRuntime(appInfo.getPackageName())) {
                                    datas.add(appInfo);
                                    activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE).edit().putString(entry.getKey(), entry.getKey()).commit();
                                    shownCount++;
                                }
                            }
                        }
                    }
                }
                // filterResult is replaced, not appended, so anything in it before this point is
                // dropped.
                filterResult.clear();
                filterResult.addAll(datas);
            }
        }
    }

    /**
     * Writes each item's list position both to the item and, as a string, to HOME_APP_INDEX, the
     * file addInstalled64Apps reads back. Items without a package name are skipped but still use
     * up their position.
     */
    private void saveAppIndex(List<AppItem> appItemList) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (int i = 0; i < appItemList.size(); i++) {
            AppItem appInfoModel = appItemList.get(i);
            if (appInfoModel.getPackageName() != null) {
                appInfoModel.setIndex(i);
                edit.putString(appInfoModel.getPackageName(), "" + i).commit();
            }
        }
    }

    /**
     * Returns the first position whose package matches; an empty name or no match gives 0, the
     * same value as a match at the first position.
     */
    private int indexOfPackage(String packageName, List<AppItem> appItemList) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < appItemList.size(); i++) {
                AppItem appInfoModel = appItemList.get(i);
                if (appInfoModel.getPackageName() != null && appInfoModel.getPackageName().equals(packageName)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Orders items by where their package appears among the recommend keys, or in the resource
     * array when the map is empty. A package not listed gets indexOf -1 and sorts ahead of the
     * listed ones. Example: keys A, B and items B, X, A sort to X, A, B.
     */
    private void sortByRecommend(List<AppItem> appItemList, Map<String, String> reCommendApps) {
        final List<String> reCommends = new ArrayList<>();
        if (reCommendApps.size() == 0 || reCommendApps == null) {
            reCommends.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.recommend_apps)));
        } else {

            for (String key : reCommendApps.keySet()) {
                reCommends.add(key);
            }

        }
        Collections.sort(appItemList, new Comparator() {
            public int compare(Object o1, Object o2) {
                AppItem d1 = (AppItem) o1;
                AppItem d2 = (AppItem) o2;
                int t1 = reCommends.indexOf(d1.getPackageName());
                int t2 = reCommends.indexOf(d2.getPackageName());
                if (t1 > t2) {
                    return 1;
                } else if (t1 == t2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Keeps the order of the resource array and includes only names found in the installed list,
     * each mapped to itself; a null activity gives an empty map.
     */
    private Map<String, String> buildRecommendMap(List<PackageInfo> result) {
        if (activity == null)
            return new LinkedHashMap();
        Map<String, String> reCommendApps = new LinkedHashMap<String, String>();
        String[] apps = activity.getResources().getStringArray(R.array.recommend_apps);

        Map<String, PackageInfo> packageNameAsKey = new HashMap<>();

        for (PackageInfo packageInfo : result) {
            packageNameAsKey.put(packageInfo.packageName, packageInfo);
        }

        for (int i = 0; i < apps.length; i++) {
            if (packageNameAsKey.get(apps[i]) != null) {
                reCommendApps.put(packageNameAsKey.get(apps[i]).packageName, packageNameAsKey.get(apps[i]).packageName);
            }
        }
        return reCommendApps;
    }

    @Override
    public void installApks(List<ApkDataLite> apps, int flags, boolean autoLaunch, boolean fromRecommend) {

        // The whole loop runs on a new thread, so this returns at once and every view call below
        // is posted back through UiThreadPoster.
        new Thread() {
            @Override
            public void run() {
                super.run();
                LinkedHashMap<String, Integer> packages = new LinkedHashMap<>();
                PackageManager mPm = activity.getPackageManager();
                for (ApkDataLite apk : apps) {
                    // Every apk gets this extra flag bit on top of the caller's flags.
                    int adjustFlags = flags | 0x80;
                    if (LibAppPluginOps.engineEnabled()) {
                        // With the engine on, an app lacking the same runtime while checkX32Exist
                        // is true is installed with one more flag bit added.
                        if (!LibAppPluginOps.hasSameRuntime(apk.packageName) && LibAppPluginOps.checkX32Exist()) {
                            adjustFlags = adjustFlags | 0x400;
                            packages.put(apk.apkPath, adjustFlags);
                            continue;
                        }
                        // the app needs the missing 32-bit runtime: keep it as a pending item instead of installing
                        if (!LibAppPluginOps.checkX32Exist() && !LibAppPluginOps.hasSameRuntime(apk.packageName)) {
                            AppItemInfo info = new AppItemInfo();
                            // If the outside lookup fails, nothing is recorded but the empty item
                            // is still posted to the view.
                            PackageInfo pkgInfo = LibAppPluginOps.getOutsidePackageInfo(apk.packageName, 0);
                            if (pkgInfo != null) {
                                info.icon = pkgInfo.applicationInfo.loadIcon(mPm);
                                info.label = pkgInfo.applicationInfo.loadLabel(mPm).toString();
                                info.packageName = pkgInfo.packageName;
                                info.packageInfo = pkgInfo;
                                // Recording it as pending makes addInstalled64Apps show it on the
                                // next load, and dropping the recommendation record keeps it from
                                // showing twice.
                                SharedPreferences pref = activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE);
                                pref.edit().putString(info.packageName, info.packageName).commit();
                                pref = activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE);
                                pref.edit().remove(info.packageName).commit();
                            }
                            UiThreadPoster.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    HomePresenter.this.view.onAppAdded(info);
                                }
                            });
                            continue;
                        }
                        packages.put(apk.apkPath, adjustFlags);
                    } else {
                        // With the engine off, apps lacking the same runtime are left out without
                        // any view call.
                        if (LibAppPluginOps.hasSameRuntime(apk.packageName)) {
                            packages.put(apk.apkPath, adjustFlags);
                        }
                    }
                }
                // With nothing to install, loading is hidden here; installPackages is still called
                // with the empty map.
                if (packages.size() == 0) {
                    UiThreadPoster.getInstance().post(HomePresenter.this.view::hideLoading);
                    UiThreadPoster.getInstance().post(HomePresenter.this.view::onInstallFinished);
                }
                LibAppPluginOps.installPackages(packages, new LibAppPluginOps.ApkRequestListener() {
                    @Override
                    public void onRequestInstall(String pkg, String shortcutName, boolean succeed, boolean finished, String msg) {
                        if (succeed) {
                            UiThreadPoster.getInstance().post(HomePresenter.this.view::hideLoading);
                            UiThreadPoster.getInstance().post(HomePresenter.this.view::onInstallFinished);
                            // The marker limits the red point flag to one setting per new user.
                            if (UserState.isNewUserBySystem(HomePresenter.this.activity) && !EventLogger.isMarked("newuser_show_redpoint")) {
                                EventLogger.mark("newuser_show_redpoint");
                                PreferenceHelper.getInstance().putValue("show_vippage_redpoint", true);
                            }
                            SharedPreferences preferences = HomePresenter.this.activity.getSharedPreferences("shortcut_guide", Context.MODE_PRIVATE);
                            String shortName = preferences.getString("shortcut_name", "");
                            // A match with the package stored by the shortcut guide turns the
                            // guide's shortcut prompt on.
                            if (!TextUtils.isEmpty(shortName) && shortName.equals(shortcutName)) {
                                PreferenceHelper.getInstance().putValue("show_create_shortcut_guide", true);
                            }
                        } else if (finished) {
                            UiThreadPoster.getInstance().post(HomePresenter.this.view::onInstallFinished);
                        }
                        // A message containing receiver sum before finishing is treated as the
                        // clone limit: the toast is posted and the rest of this callback is
                        // skipped.
                        if (!finished && msg != null && msg.contains("receiver sum")) {
                            UiThreadPoster.getInstance().post(() -> showCloneLimit());
                            return;
                        }
                        // Looks the installed model up by shortcutName; when found, except for the
                        // one package excluded here, it is posted to the view and both preference
                        // records for it are cleared.
                        AppItem item = AppRepository.getInstance().getAppModel(shortcutName);
                        if (item != null && !shortcutName.equals("com.google.android.play.games")) {
                            UiThreadPoster.getInstance().post(() -> this.removeAppItem(item));
                            HomePresenter.this.activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE).edit().remove(item.getPackageName()).commit();
                            HomePresenter.this.activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE).edit().remove(item.getPackageName()).commit();
                        }

                        // On success onInstallFinished is posted again here, so the view can get
                        // it twice for one package.
                        if (succeed && item != null) {
                            UiThreadPoster.getInstance().post(view::onInstallFinished);

                            if (autoLaunch) {
                                if (fromRecommend) {
                                    // From a recommendation, the launched item comes from
                                    // AppRecommendManager rather than the installed model.
                                    launchApp(AppRecommendManager.getInstance().getDarkModeItem(), autoLaunch);
                                } else {
                                    launchApp(item, autoLaunch);
                                }
                            }
                        }
                    }

                    private void showCloneLimit() {
                        Toast.makeText(HomePresenter.this.activity, R.string.clone_app_beyond_limit,
                                Toast.LENGTH_LONG).show();
                    }

                    // Hands the installed model to the view through onAppAdded.
                    private void removeAppItem(AppItem item) {
                        HomePresenter.this.view.onAppAdded(item);
                    }

                    @Override
                    public void onRequestUninstall(String pkg) {

                    }
                });
            }
        }.start();
    }

    @Override
    public void onPackageRemoved(String pkg) {
        // Only packages with a model in AppRepository reach the view, and the update is posted so
        // this can be called off the UI thread.
        AppItem item = AppRepository.getInstance().getAppModel(pkg);
        if (item != null) {
            UiThreadPoster.getInstance().post(() -> dispatchRemove(item));
        }
    }

    private void dispatchRemove(AppItem item) {
        HomePresenter.this.view.onAppRemoved(item);
    }

    @Override
    public void prepareInstall(ApkDataLite apk) {
        // One state object is shared by three TaskExecutor stages: ensureInstalled fills installed
        // and userId, bindModel fills model, and showInstalled reads all three.
        ApkInstallState state = new ApkInstallState();

        TaskExecutor.getInstance().when(() -> ensureInstalled(apk, state))
                .then((Void v) -> bindModel(state, apk, v))
                .done((v) -> showInstalled(state, v));

    }

    private void ensureInstalled(ApkDataLite apk, ApkInstallState state) {
        String packageName = apk.packageName;
        int userId = 0;

        EsInstalledApkInfo info = LibAppPluginOps.getInstalledAppInfo(packageName, 0);
        state.installed = info != null;
        if (state.installed) {
            // Example of the search below: installed users 0, 1, 3 give user 2, while 0, 1, 2 give
            // 3, the array length; it finds the smallest gap only when the ids are sorted
            // ascending.
            int[] installedUsers = info.getInstalledUsers();
            int userIdPos = installedUsers.length;
            userId = userIdPos;
            // first free user id: the first position whose installed user differs from it
            for (int i = 0; i < installedUsers.length; i++) {
                if (installedUsers[i] != i) {
                    userId = i;
                    break;
                }
            }
            state.userId = userId;

            // A missing user is created as Space n with n = userId + 1; failing to create it, or
            // to install into it, throws IllegalStateException.
            if (LibUserManager.getUserInfo(userId) == null) {
                if (LibUserManager.createUser("Space " + (userId + 1), 2) == null) {
                    throw new IllegalStateException();
                }
            }

            if (!LibAppPluginOps.installPackageAsUser(userId, apk.packageName)) {
                throw new IllegalStateException();
            }
        } else {
            // A package not yet in the engine is installed through the helper instead, and a
            // failed result throws.
            if (!helper.install(apk).isSuccess) {
                throw new IllegalStateException();
            }
        }
    }

    private static void bindModel(
            ApkInstallState state,
            ApkDataLite apk,
            Void _void
    ) {
        // Reads the model after the install; it is null if the repository has no model for the
        // package.
        state.model = AppRepository.getInstance().getAppModel(apk.packageName);
    }

    private void showInstalled(ApkInstallState state, Void _void) {
        // An existing install whose free slot is 0 also counts as not outside, so only a nonzero
        // user takes the clone path.
        boolean outsideUser = state.installed && state.userId != 0;

        if (!outsideUser) {
            AppInfoModel model = state.model;
            if (model == null) {
                return;
            }
            // isLoading is set only while onAppAdded runs and is cleared before refreshAppItem, so
            // the add sees a loading item and the refresh sees a new one.
            model.isLoading = true;
            view.onAppAdded(model);
            model.isLoading = false;
            model.newApp = true;
            view.refreshAppItem(model);
        } else {
            // The clone stays in its loading state until the delay in waitThenShow ends.
            CloneAppItem cloned = new CloneAppItem(state.model, state.userId);
            cloned.isLoading = true;
            view.onAppAdded(cloned);
            waitThenShow(cloned, cloned.getPackageName(), false);
        }
    }

    private static class ApkInstallState {
        public int userId;
        public AppInfoModel model;
        public boolean installed;
    }

    private void waitThenShow(AppItem item, String packageName, boolean autoLaunch) {
        // Runs the delay on TaskExecutor and then marks the item ready.
        TaskExecutor.getInstance().when(() -> sleepMinimum()).done((v) -> markReady(item, v));
    }

    // waits about 1.5 seconds before the item is marked ready
    private static void sleepMinimum() {
        long startTime = System.currentTimeMillis();
        // cost is measured right after startTime, so it is near zero and the sleep is close to the
        // full 1500 ms; an interrupt is printed and ends the wait early.
        long cost = System.currentTimeMillis() - startTime;
        if (cost < 1500) {
            try {
                Thread.sleep(1500 - cost);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void markReady(AppItem item, Void v) {
        // Only these two types carry the flags; every item is refreshed either way.
        if (item instanceof AppInfoModel) {
            ((AppInfoModel) item).isLoading = false;
            ((AppInfoModel) item).newApp = true;
        } else if (item instanceof CloneAppItem) {
            ((CloneAppItem) item).isLoading = false;
            ((CloneAppItem) item).newApp = true;
        }
        view.refreshAppItem(item);
    }

    @Override
    public void deleteApp(AppItem item) {
        try {
            // The view drops the item before any uninstall, so it disappears even if the uninstall
            // throws.
            view.onAppRemoved(item);
            if (item instanceof AppInfoModel) {
                // Model items are uninstalled from user 0; clones below use their own index.
                helper.uninstall(item, 0);

                SharedPreferences preferences = activity.getSharedPreferences("shortcut_guide", Context.MODE_PRIVATE);
                String shortName = preferences.getString("shortcut_name", "");
                // Removing the app the shortcut guide points at turns the guide's prompt off.
                if (!TextUtils.isEmpty(shortName) && shortName.equals(item.getPackageName())) {
                    PreferenceHelper.getInstance().putValue("show_create_shortcut_guide", false);
                }
            } else if (item instanceof AppItemInfo) {
                // Pending and recommended entries only need their record removed to stay off the
                // next load; nothing is uninstalled for them.
                SharedPreferences pref = activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE);
                pref.edit().remove(item.getPackageName()).commit();
            } else if (item instanceof HotItem) {
                SharedPreferences pref = activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE);
                pref.edit().remove(item.getPackageName()).commit();
            } else {
                // Any other item is cast to CloneAppItem, so an unexpected type ends in the catch
                // below.
                helper.uninstall(item, ((CloneAppItem) item).index);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideApp(AppItem item) {
        // Only the view and the repository drop the item; nothing is uninstalled and no preference
        // record is cleared.
        view.onAppRemoved(item);
        AppRepository.getInstance().removeAppModel(item.getPackageName());
    }

    @Override
    public void createShortcut(AppItem item) {
        // The callback gets the item's install flags and whether it is a module item.
        RemoveShortcutCallback callback = new RemoveShortcutCallback(activity, item.getInstallFlags(), item instanceof ModuleItem);
        if (item instanceof AppInfoModel) {
            String shortcutTitle = AppConfigManager.getInstance().getInstallName(item.getPackageName());
            Drawable icon = AppConfigManager.getInstance().getIconDrawable(item.getPackageName());
            // Model items use slot 0 and -1; clones use their own index and the package name from
            // their apkInfo, and only model and plug items are marked as having a shortcut.
            ShortcutHelper.getInstance().createShortcut(0, -1, ((AppInfoModel) item).packageName, shortcutTitle, icon, callback);
            AppConfigManager.getInstance().markShortcutCreated(item.getPackageName());
        } else if (item instanceof CloneAppItem) {
            String shortcutTitle = AppConfigManager.getInstance().getInstallName(item.getPackageName());
            Drawable icon = AppConfigManager.getInstance().getIconDrawable(item.getPackageName());
            ShortcutHelper.getInstance().createShortcut(((CloneAppItem) item).index, -1, ((CloneAppItem) item).apkInfo.packageName, shortcutTitle, icon, callback);
        } else if (item instanceof PlugAppItem) {
            // Only this one plug package gets a shortcut; an empty title or a zero icon resource
            // falls back to the defaults set here.
            if (item.getPackageName().equals("com.whatsapp.color")) {
                String shortcutTitle = AppConfigManager.getInstance().getInstallName(item.getPackageName());
                if (TextUtils.isEmpty(shortcutTitle)) {
                    shortcutTitle = "Color Mode";
                }
                int iconRes = AppConfigManager.getInstance().getIconResId(item.getPackageName());
                if (iconRes == 0) {
                    iconRes = R.drawable.icon_whatsapp_color_module;
                }
                AppUtils.addDesktopShortcut(activity, shortcutTitle, iconRes);
                AppConfigManager.getInstance().markShortcutCreated(item.getPackageName());
            }
        }
    }

    @Override
    public void onStop() {

    }
}
