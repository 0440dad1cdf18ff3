/*
 * Contract for loading app-list data in the background. Most loader methods return a jdeferred
 * Promise that resolves with apps installed inside the engine, packages installed on the device,
 * APK files found in a folder, or one package's data. install and uninstall run synchronously and
 * return their outcome. loadAllSources and loadExtraSources combine several loads into
 * MultipleResults, and cancel asks pending loads to stop.
 */
package com.pelvorix.vbox.main.home.repo;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.parcel.EsInstallResult;

import java.io.File;
import java.util.List;

import org.jdeferred.Promise;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * 加载 app 数据
 */
public interface AppDataLoader {

    /**
     * 已安装到内部的 app 数据
     */
    Promise<List<AppItem>, Throwable, Void> loadAppModels();


    /**
     * 外部已安装的包信息
     */
    Promise<List<PackageInfo>, Throwable, Void> loadInstalledPackages(Context context);

    /**
     * 扫描目录下的 apk 文件
     */
    Promise<List<ApkData>, Throwable, Void> loadApkFiles(Context context, File folder);

    /**
     * 按包名查找外部已安装的 apk
     */
    Promise<ApkData, Throwable, Void> loadApkData(String pkg);

    boolean uninstall(AppItem pkg, int userId);

    EsInstallResult install(ApkDataLite apkData);

    Promise<List<PackageInfo>, Throwable, Void> loadOutsidePackages(Context context);

    Promise<MultipleResults, OneReject, MasterProgress> loadAllSources(Context context);

    void cancel();

    Promise<MultipleResults, OneReject, MasterProgress> loadExtraSources(Context context);
}
