/*
 * Holds the advert entries, downloads their images in the background and chooses one package to
 * show, keeping its state in the "ad_vert" SharedPreferences file. setAdvertAppDataList and
 * reloadAdvert schedule downloadIcons on the TaskExecutor, and it sets adImageLoaded on each entry
 * whose ad image arrives. pickPkgToShow considers only those entries, and getAdvertAppData turns
 * the picked one into an AdvertItem. recordShow raises the per-package counter that drives the
 * rotation. The same file holds the set of packages removed with addDeletedPkg and the last shown
 * package.
 */
package com.pelvorix.vbox.main.home.manager;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.cms.CmsConfig;
import com.pelvorix.vbox.main.cms.CmsDataCallbackManager;
import com.pelvorix.vbox.main.cms.CmsManagerBase;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.home.models.AdvertItem;

import com.pelvorix.vbox.main.util.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

public class AdvertManager {
    private boolean logEnabled = true;
    /**
     * A copy-on-write list lets the executor thread iterate it while another thread replaces its
     * contents.
     */
    private List<AdvertInfo> appList;
    /**
     * A single Runnable is reused for every refresh, and downloadIcons turns away a run that
     * starts while another is in progress.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            downloadIcons();
        }
    };
    private boolean loading = false;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the instance
     * lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final AdvertManager INSTANCE = new AdvertManager();
    }

    public static AdvertManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AdvertManager() {
        appList = new CopyOnWriteArrayList<>();

        // Puts "com.fenrolia.space" into the persisted deleted set, so pickPkgToShow skips it from
        // then on.
        if (EventLogger.isMarked("ADICON_SHOW_INHOME")) {
            addDeletedPkg("com.fenrolia.space");
        }
    }

    public void printAdvertAppData() {
        // getAdvertAppData blocks on image downloads, so it runs on the executor and its result is
        // only logged.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdvertItem advertItem = getAdvertAppData();
                logDebug("getAdvertAppData add ui list:" + advertItem);
            }
        });
    }

    public void addDeletedPkg(String pkg) {
        SharedPreferences SharedPreferences =
                ESApplication.getInstance().getSharedPreferences("ad_vert", 0);
        // Android's docs forbid changing the set that getStringSet returns, so the code copies it
        // before adding the package.
        Set<String> pkgSet = SharedPreferences.getStringSet("del_pkg_set", new HashSet<String>());
        if (!TextUtils.isEmpty(pkg) && !pkgSet.contains(pkg)) {
            Set<String> newPkgSet = new HashSet(pkgSet);
            newPkgSet.add(pkg);
            logDebug("add del pkg:" + pkg + " set:" + newPkgSet.toString());
            // commit writes synchronously, so a pickPkgToShow that runs right after this call
            // already skips the package.
            SharedPreferences.edit().putStringSet("del_pkg_set", newPkgSet).commit();
        }
    }


    /**
     * Returns null when no entry has that package or its ad image has not loaded; pkg must not be
     * null.
     */
    public AdvertInfo findLoadedApp(String pkg) {
        for (AdvertInfo appData : appList) {
            if (pkg.equals(appData.packageName) && appData.adImageLoaded) {
                return appData;
            }
        }
        return null;
    }

    public void setAdvertAppDataList(List<AdvertInfo> list) {
        appList.clear();
        appList.addAll(list);
        logDebug("setAdvertAppDataList size:" + appList.size() + " thread:" + Thread.currentThread()
                .getName());
        // Images for the new entries start downloading at once; until an entry's ad image arrives,
        // pickPkgToShow ignores it.
        TaskExecutor.getInstance().execute(refreshTask);
    }

    /**
     * Blocks on Glide's get(), which must not run on the main thread. Returns null when no loaded
     * entry matches the picked package or its icon fails to load. It does not call recordShow, so
     * fetching an item does not count as a show.
     */
    public AdvertItem getAdvertAppData() {
        String pkgToShow = pickPkgToShow();
        ESApplication application = ESApplication.getInstance();

        for (AdvertInfo appData : appList) {
            if (pkgToShow.equals(appData.packageName) && appData.adImageLoaded) {
                AdvertItem item = new AdvertItem();
                item.label = appData.getLocalizedTitle();
                item.packageName = appData.packageName;

                try {
                    // load at original size
                    Bitmap bitmap = Glide.with(application)
                            .load(appData.iconUrl)
                            .asBitmap()
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    if (bitmap != null) {
                        item.icon = new BitmapDrawable(bitmap);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                if (item.icon == null) {
                    return null;
                }
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the package last passed to recordShow, or "" when none was recorded.
     */
    public String getCurrentShowPkg() {
        SharedPreferences SharedPreferences =
                ESApplication.getInstance().getSharedPreferences("ad_vert", 0);
        return SharedPreferences.getString("current_show_pkg", "");
    }

    /**
     * Candidates are entries whose ad image has loaded and that are neither in the deleted set nor
     * installed. The first one with
     * fewer than 3 recorded shows wins. If all have reached 3, every count is reset to 0 and the
     * first is returned. E.g. counts A=3, B=3 give A, with both back at 0. Returns "" when there
     * is no candidate.
     */
    private String pickPkgToShow() {
        ESApplication application = ESApplication.getInstance();
        SharedPreferences SharedPreferences =
                application.getSharedPreferences("ad_vert", 0);

        List<AdvertInfo> leftPkgs = new ArrayList<>();
        Set<String> delPkgSet =
                SharedPreferences.getStringSet("del_pkg_set", new HashSet<String>());
        for (AdvertInfo appData : appList) {
            if (!delPkgSet.contains(appData.packageName)) {
                try {
                    // getPackageInfo throws when the package is absent, so reaching continue means
                    // it is installed and is left out.
                    PackageInfo pkgInfo =
                            application.getPackageManager().getPackageInfo(appData.packageName, 0);
                    if (pkgInfo != null) {
                        continue;
                    }
                } catch (Exception e) {
                    // not installed: keep as a candidate
                }
                if (appData.adImageLoaded) {
                    leftPkgs.add(appData);
                }
            }
        }


        if (leftPkgs.size() == 0) {
            return "";
        }

        for (AdvertInfo appData : leftPkgs) {
            // Show counters are stored under the package name itself, in the same file as the
            // deleted set and the current package.
            int show = SharedPreferences.getInt(appData.packageName, 0);
            logDebug("pkg:" + appData.packageName + "  show:" + show);
            if (show < 3) {
                return appData.packageName;
            }
        }

        for (AdvertInfo appData : leftPkgs) {
            // apply saves in the background; the in-memory values are already 0 for the next call.
            SharedPreferences.edit().putInt(appData.packageName, 0).apply();
        }

        logDebug("reset  show 000");
        return leftPkgs.get(0).packageName;
    }

    /**
     * Raises the counter read by pickPkgToShow: a package at 2 goes to 3 and is passed over until
     * every candidate reaches 3.
     */
    public void recordShow(String pkgToShow) {
        SharedPreferences SharedPreferences =
                ESApplication.getInstance().getSharedPreferences("ad_vert", 0);
        int show = SharedPreferences.getInt(pkgToShow, 0);
        SharedPreferences.edit().putInt(pkgToShow, show + 1).commit();
        SharedPreferences.edit().putString("current_show_pkg", pkgToShow).commit();
    }

    public void reloadAdvert() {
        CmsManagerBase cmsManager =
                CmsDataCallbackManager.getInstance().getManager(CmsConfig.homeAdKey);
        if (cmsManager != null) {
            // The CMS manager is looked up by the home advert key, and the download below runs
            // whether or not one is found.
            cmsManager.getCurrent();
        }

        TaskExecutor.getInstance().execute(refreshTask);
    }

    /**
     * The downloaded bitmaps are only logged; adImageLoaded is the only state this method changes.
     */
    private void downloadIcons() {
        if (loading) {
            return;
        }
        loading = true;

        ESApplication application = ESApplication.getInstance();
        for (AdvertInfo appData : appList) {
            try {
                if (!TextUtils.isEmpty(appData.iconUrl)) {
                    Bitmap bitmap = Glide.with(application)
                            .load(appData.iconUrl)
                            .asBitmap()
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    logDebug("download icon:" + bitmap);
                }



                if (!TextUtils.isEmpty(appData.adImageUrl)) {
                    Bitmap bitmap = Glide.with(application)
                            .load(appData.adImageUrl)
                            .asBitmap()
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    logDebug("download ad img:" + bitmap);
                    if (bitmap != null) {
                        // A null bitmap or a failed fetch leaves the flag false, and the loop
                        // moves on to the next entry.
                        appData.adImageLoaded = true;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        loading = false;
    }

    private void logDebug(String msg) {
        if (logEnabled) {
            // Messages go out at error level, tagged "AdvertManager".
            EsLog.e("AdvertManager", msg);
        }
    }

    /**
     * One advert entry, with titles and descriptions keyed by language code plus an optional
     * "default" key.
     */
    public static class AdvertInfo {
        public Map<String, String> titlesByLocale;
        public Map<String, String> descriptionsByLocale;
        public String iconUrl;
        public String packageName;
        public String adImageUrl;
        public String linkUrl;
        public boolean adImageLoaded = false;

        public AdvertInfo() {
            titlesByLocale = new HashMap<>();
            descriptionsByLocale = new HashMap<>();
        }


        /**
         * The first key contained in the device language wins: with language "zh" and keys {"zh",
         * "default"} it returns the "zh" title. HashMap order is unspecified, so when several keys
         * match the pick is not fixed; with no match it falls back to "default", then to "".
         */
        public String getLocalizedTitle() {
            String language = Locale.getDefault().getLanguage();
            for (String language2 : titlesByLocale.keySet()) {
                if (language.contains(language2)) {
                    return titlesByLocale.get(language2);
                }
            }

            String def = titlesByLocale.get("default");

            return def == null ? "" : def;
        }

        /**
         * Chooses the description by the same language rule and fallback as getLocalizedTitle.
         */
        public String getLocalizedDescription() {
            String language = Locale.getDefault().getLanguage();
            for (String language2 : descriptionsByLocale.keySet()) {
                if (language.contains(language2)) {
                    return descriptionsByLocale.get(language2);
                }
            }

            String def = descriptionsByLocale.get("default");

            return def == null ? "" : def;
        }
    }
}
