/*
 * Gathers app details for the home lists: labels and icons from PackageManager, memory figures,
 * and a whitelist of package names kept in shared preferences as a count key plus one indexed key
 * per entry. getRunningApps merges the processes reported by ProcessManager into one TaskItem per
 * package, summing memory and flagging whitelisted packages. getRunningAppNames keeps only the
 * labels of non-whitelisted entries. getWhiteListApps and getInstalledApps build TaskItem lists
 * from the stored whitelist and from InstalledAppManager, and the installed list leaves out
 * whitelisted packages. All helpers are static except getAppIcon, which callers reach through
 * getInstance.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.pelvorix.vbox.client.install.InstalledAppManager;
import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.main.home.models.TaskItem;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppInfoHelper {

    public static AppInfoHelper instance;
    public AppInfoHelper(){

    }

    /**
     * Builds a fresh helper on each call and stores it in instance; callers use it to reach
     * getAppIcon.
     */
    public static AppInfoHelper getInstance(){
        instance = new AppInfoHelper();
        return instance;
    }


    /**
     * Reads what saveWhiteList wrote: the size from white_list_proc_size, where an absent key
     * gives 0 and an empty list, then each entry from process_pkg_name_item_ plus its index. A
     * missing item key adds null at that position.
     */
    public static List<String> getWhiteList() {
        List<String> whiteListAppStr = new ArrayList<>();
        SharedPreferences sharedPreferences = PreferenceHelper.getPreferences();
        int proSize = sharedPreferences.getInt("white_list_proc_size", 0);
        for (int i = 0; i < proSize; i++) {
            String itemName = sharedPreferences.getString("process_pkg_name_item_" + i, null);
            whiteListAppStr.add(itemName);
        }
        return whiteListAppStr;
    }

    /**
     * Writes the count and entries 0 to size-1 in one editor and commits synchronously. Keys at
     * indexes at or above the new size stay stored but are never read back, because getWhiteList
     * stops at the count; shrinking from 3 to 2 entries leaves item_2 unread.
     */
    public static void saveWhiteList(List<String> whiteList) {
        SharedPreferences.Editor edit = PreferenceHelper.getPreferences().edit();
        edit.putInt("white_list_proc_size", whiteList.size());
        for (int i = 0; i < whiteList.size(); i++) {
            edit.remove("process_pkg_name_item_" + i);
            edit.putString("process_pkg_name_item_" + i, whiteList.get(i));
        }
        edit.commit();
    }

    //获取剩余内存
    public static long getAvailableMemory(Context ctx){
        // Returns system-wide available memory in bytes, as reported by
        // ActivityManager.MemoryInfo.availMem.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static String getAppLabel(Context context,String pkg){
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
            CharSequence label = applicationInfo.loadLabel(pm);
            return label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to the package name when the package is not installed, so the caller still
        // has a string to show.
        return pkg;
    }
    /**
     * 格式化byte
     * @param size byte数值
     */
    public static String formatSize(long size, Activity mActivity) {
        // Formatter.formatFileSize renders the byte count with a unit in the activity's locale,
        // for example 1536 bytes as roughly 1.5 KB.
        return Formatter.formatFileSize(mActivity, size);
    }



    public Drawable getAppIcon(String packageName,Context context){
        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager() ;
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            icon = applicationInfo.loadIcon(pm);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();}
        // Returns null when the package lookup fails, so callers must handle a missing icon.
        return null;
    }

    /**
     * Groups processes by package. The first process of a package creates a TaskItem with its
     * label, icon, memory and whitelist flag; later processes of that package only add their
     * memUsed to it. For example, two processes using 10 and 5 give one item with memUsed 15. A
     * package whose label comes back empty gets no item. Label and icon are looked up for every
     * process, including ones that are merged.
     */
    @NonNull
    public static HashMap<String, TaskItem> getRunningApps(Context context) {
        List<ESProcessInfo> appProcesses = ProcessManager.getInstance().getRunningProcesses();
        HashMap<String,TaskItem> map = new HashMap();
        for(int i = 0; i<appProcesses.size(); i++){
            ESProcessInfo process = appProcesses.get(i);
            String appName = getInstance().getAppLabel(context, process.packageName);
            Drawable icon = getInstance().getAppIcon(process.packageName,context);
            Long memUsed = process.memUsed;
            if(map.keySet().contains(process.packageName)){
                long memUsed_ =  map.get(process.packageName).memUsed;
                memUsed += memUsed_;
                map.get(process.packageName).memUsed = memUsed;
            }else{
                // The whitelist is reread from preferences for each new package.
                boolean tag = getInstance().getWhiteList().contains(process.packageName);
                if(!TextUtils.isEmpty(appName)){
                    TaskItem taskItem = new TaskItem(appName,memUsed,icon,process.packageName,tag);
                    map.put(process.packageName,taskItem);
                }
            }
        }
        return map;
    }


    /**
     * Returns the labels of running apps that are not whitelisted, in the HashMap's unspecified
     * value order.
     */
    @NonNull
    public static List<String> getRunningAppNames(Activity activity) {
        List<String> appNames = new CopyOnWriteArrayList<>();
        HashMap<String,TaskItem> map = getRunningApps(activity);
        Collection<TaskItem> tasks = map.values();
        for (TaskItem task:tasks) {
            if(!task.whiteListed)
                appNames.add(task.label);
        }

        return appNames;
    }

    /**
     * Builds one TaskItem per stored whitelist entry, with label and icon resolved from
     * PackageManager; an empty whitelist gives an empty list.
     */
    @NonNull
    public static List<TaskItem> getWhiteListApps(Context context) {
        String appName;
        Drawable icon = null;
        List<TaskItem> whiteLists = new ArrayList<>();
        List<String> whiteList = getInstance().getWhiteList();
        if(whiteList.size()>0 && whiteList!=null){
            for (String pkgName : whiteList) {
                appName = getInstance().getAppLabel(context, pkgName);
                icon = getInstance().getAppIcon(pkgName,context);
                TaskItem taskItem = new TaskItem(appName,icon,pkgName);
                whiteLists.add(taskItem);
            }
        }
        return whiteLists;
    }


    /**
     * Lists apps from InstalledAppManager minus whitelisted packages. Label and icon are resolved
     * before the whitelist check, so excluded packages are still looked up.
     */
    @NonNull
    public static List<TaskItem> getInstalledApps(Context context) {
        List<EsInstalledApkInfo> installedPackages =  InstalledAppManager.getInstance().queryInstalledApps(0,1);
        String appName;
        Drawable icon = null;
        List<TaskItem> installed = new ArrayList<>();
        List<String> whiteList = getInstance().getWhiteList();
        if(installedPackages.size()>0 && installedPackages!=null){
            for (int i = 0; i< installedPackages.size(); i++) {
                String pkgName =  installedPackages.get(i).packageName;
                appName = getInstance().getAppLabel(context, pkgName);
                icon = getInstance().getAppIcon(pkgName,context);
                if(!whiteList.contains(pkgName)){
                    TaskItem taskItem = new TaskItem(appName,icon,pkgName);
                    installed.add(taskItem);
                }
            }
        }
        return installed;
    }

}
