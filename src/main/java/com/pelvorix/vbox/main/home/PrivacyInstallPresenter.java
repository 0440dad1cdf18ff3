/*
 * Builds the list for PlugListFragment. start calls loadData, which adds recommended apps first
 * and then asks AppListHelper for app models asynchronously. When the models arrive, packages
 * named in another preferences file are appended, then the loaded models, and any package that
 * AppLockSharePreferences reports as locked is removed. The list and the loaded count then go to
 * the view, and failures go to view.showError. The constructor takes the host activity and
 * registers itself with the view, so it must be created while the fragment is attached.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.home.repo.AppListHelper;
import com.pelvorix.vbox.main.home.manager.AppRecommendManager;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.AppItemInfo;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.lock.AppLockSharePreferences;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description: 防查重app加载
 */
public class PrivacyInstallPresenter implements PrivacyInstallContract.Presenter{
    private PrivacyInstallContract.View2 view;
    private AppListHelper dataLoader;
    private Activity activity;

    public PrivacyInstallPresenter(PrivacyInstallContract.View2 view){
        this.view = view;
        this.activity = view.getHostActivity();
        this.dataLoader = new AppListHelper(activity);
        // Hands itself to the view before any loading starts, so the view can call start on it.
        this.view.setPresenter(this);
    }

    @Override
    public void loadData() {
        collectApps();
    }

    private void collectApps() {
        // Filled in two stages, with recommended items now and the rest in the callback, so the
        // final order is recommended, cloned, then loaded.
        List<AppItem> batchApps = new ArrayList<>();
        //添加推荐的app
        addRecommendedApps(batchApps);
        // 加载应用列表
        dataLoader.loadAppModels()
                .done(appData -> onAppsLoaded(batchApps, appData))
                .fail(view::showError);
    }

    private void onAppsLoaded(List<AppItem> batchApps, List<AppItem> appData) {
        for (int i = 0; i < appData.size(); i++) {
            EsLog.d("getVirtualApps","appData  packageName = "+ appData.get(i).getPackageName());
        }
        //添加虚拟app
        addClonedApps(batchApps);
        batchApps.addAll(appData);

        //从列表中去除加密app
        Set<String> lockedPkgs = AppLockSharePreferences.getInstance().getLockedPkgs();
        // Removing by index and stepping i back keeps the scan from skipping the element that
        // shifts into the freed slot. With locked items at 1 and 2, removing 1 moves the next one
        // to 1, which is then checked again.
        for (int i = 0; i < batchApps.size(); i++) {
            if(lockedPkgs.contains(batchApps.get(i).getPackageName())){
                batchApps.remove(i);
                i--;
            }
        }
        // The count covers only the loaded models, not the recommended or cloned items.
        view.showAppList(batchApps, appData.size());
    }

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void stop() {

    }

    /**
     * 添加推荐双开的app
     */
    private void addRecommendedApps(List<AppItem> apps) {
        Map<String, HotItem> map = new LinkedHashMap<>();
        PackageManager pm = activity.getPackageManager();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("home_recommend_pkg", Context.MODE_PRIVATE);
        // Each key in home_recommend_pkg is taken as a package name; the values are not used.
        Map<String, ?> all = sharedPreferences.getAll();

        if (all != null && all.size() > 0) {
            for (Map.Entry<String, ?> entry : all.entrySet()
            ) {
                String key = entry.getKey();
                HotItem info = new HotItem();
                PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo(key, 0);
                // Keys for which getOutsidePackageInfo returns null are skipped.
                if (packageInfo != null) {
                    SharedPreferences indexSP = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
                    String typeStr = indexSP.getString(key, "");
                    // HOME_APP_INDEX stores the type per package as a string, and an empty value
                    // keeps the default type. Integer.parseInt throws on a non-numeric string, and
                    // nothing in this method catches it.
                    if(!TextUtils.isEmpty(typeStr)){
                        info.type = Integer.parseInt(typeStr);
                    }
                    info.icon = packageInfo.applicationInfo.loadIcon(pm);
                    info.label = packageInfo.applicationInfo.loadLabel(pm).toString();
                    info.packageName = packageInfo.packageName;
                    info.packageInfo = packageInfo;
                    // With the engine enabled, only the hidden check applies; otherwise the
                    // package must also pass hasSameRuntime.
                    if (LibAppPluginOps.engineEnabled()) {//使用新引擎的不用判断是否存在
                        if (!AppListHelper.isHidden(packageInfo)) {
                            apps.add(info);
                        }
                    } else if (!AppListHelper.isHidden(packageInfo) && LibAppPluginOps.hasSameRuntime(info.getPackageName())) {
                        apps.add(info);
                    }
                }
            }
        }
    }

    // 添加虚拟应用
    private void addClonedApps(List<AppItem> apps) {
        // Uses the same lookup as addRecommendedApps, but every resolved package is added, with no
        // hidden or runtime check.
        PackageManager pm = activity.getPackageManager();
        Map<String, AppItemInfo> map = new LinkedHashMap<>();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("", Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();

        if (all != null && all.size() > 0) {
            for (Map.Entry<String, ?> entry : all.entrySet()
            ) {
                String key = entry.getKey();
                AppItemInfo info = new AppItemInfo();
                PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo(key, 0);
                if (packageInfo != null) {
                    SharedPreferences indexSP = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
                    String typeStr = indexSP.getString(key, "");
                    if(!TextUtils.isEmpty(typeStr)){
                        info.type = Integer.parseInt(typeStr);
                    }
                    info.icon = packageInfo.applicationInfo.loadIcon(pm);
                    info.label = packageInfo.applicationInfo.loadLabel(pm).toString();
                    info.packageName = packageInfo.packageName;
                    info.packageInfo = packageInfo;
                    apps.add(info);
                }
            }
        }
    }
    // 添加额外应用
    private void addExtraApps(List<AppItem> apps) {
        // Appends four items from AppRecommendManager when one specific package is already in the
        // list.
        if (containsWhatsApp(apps)) {
            apps.add(AppRecommendManager.getInstance().getStickerItem());
            apps.add(AppRecommendManager.getInstance().getDarkModeItem());
            apps.add(AppRecommendManager.getInstance().getGoldModeItem());
            apps.add(AppRecommendManager.getInstance().getColorModeItem());
        }
    }

    /**
     * Scans for an exact package-name match and stops at the first one found.
     */
    private boolean containsWhatsApp(List<AppItem> appData) {
        for (int i = 0; i < appData.size(); i++) {
            AppItem pkg = appData.get(i);
            if (pkg.getPackageName().equals("com.whatsapp")) {
                return true;
            }
        }
        return false;
    }
}
