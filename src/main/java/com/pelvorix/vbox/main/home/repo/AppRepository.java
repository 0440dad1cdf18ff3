/*
 * Process-wide cache of AppInfoModel objects for engine-installed apps, keyed by package name.
 * getAppModel returns a cached model or builds one from the engine's user-0 record and stores it.
 * loadAppModelAsync does the same on TaskExecutor and hands the model to the callback.
 * AppListHelper.uninstall evicts entries through removeAppModel.
 */
package com.pelvorix.vbox.main.home.repo;

import android.text.TextUtils;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.abs.ResultCallback;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.HashMap;
import java.util.Map;

/**
 * 内部已安装 app 的模型缓存
 */
public class AppRepository {

    private final static AppRepository INSTANCE = new AppRepository();

    public static AppRepository getInstance() {
        return INSTANCE;
    }

    private final Map<String, AppInfoModel> cache = new HashMap<>();

    public AppRepository() {
    }

    /**
     * appInfoModel 信息
     */
    public AppInfoModel getAppModel(String pkg) {
        // A null or empty name returns null without touching the cache.
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        synchronized (cache) {
            AppInfoModel appInfoModel = cache.get(pkg);
            if (appInfoModel != null) {
                return appInfoModel;
            } else {
                // A package the engine doesn't know yields null and nothing is cached, so every
                // later call asks the engine again.
                return createAppModel(pkg);
            }
        }
    }

    public void loadAppModelAsync(final String pkg, final ResultCallback<AppInfoModel> callback) {
        // The callback is attached with done only, so it is not called if the load fails; it may
        // receive null.
        TaskExecutor.getInstance().when(
                () -> loadAppModelInBackground(pkg)
        ).done(callback::onResult);
    }


    private AppInfoModel loadAppModelInBackground(String pkg) throws Exception {
        return getAppModel(pkg);
    }


    public void removeAppModel(String pkg) {
        //app 卸载
        cache.remove(pkg);
    }

    private AppInfoModel createAppModel(String pkg) {
        AppInfoModel model = null;
        EsInstalledApkInfo apkInfo = LibAppPluginOps.getInstalledAppInfo(pkg, 0);
        if (apkInfo != null) {
            model = new AppInfoModel(ESApplication.getInstance(), apkInfo);
            synchronized (cache) {
                cache.put(pkg, model);
            }
        }
        return model;
    }
}
