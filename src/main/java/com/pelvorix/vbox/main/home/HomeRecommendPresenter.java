/*
 * Builds the paged app list for the home recommend view. It loads installed apps and
 * recommendation data through an AppListHelper, picks recommended apps, and splits recommended and
 * ordinary apps into pages of 25 with section headers. It then drops locked apps and hands each
 * page to the view through CommonUtils.postToMainThread. loadData resets to page 1 and starts the
 * load; its callback and loadNextPage build pages on TaskExecutor from the userApps,
 * recommendApps, page and resultCount fields, so loadNextPage has nothing to show until the first
 * load has delivered. isRecommendMode and listType choose between buildPageSorted, which moves
 * recommended apps out of the user list and orders the rest newest first, and buildPage, which
 * keeps list order. Package broadcasts, registered in onResume and removed in onDestroy, update
 * single items without a reload, and match counts are reported as statistics events along the way.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.util.EventLogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.bellevo.ui.task.CommonUtils;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.home.repo.AppDataLoader;
import com.pelvorix.vbox.main.home.repo.AppListHelper;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.AppItem2;
import com.pelvorix.vbox.main.home.models.HeaderItem;
import com.pelvorix.vbox.main.lock.AppLockSharePreferences;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdeferred.multiple.MultipleResults;
import org.json.JSONException;
import org.json.JSONObject;

class HomeRecommendPresenter implements HomeContract.RecommendPresenter {
    /**
     * The screen this presenter fills; it receives whole pages through updateList and
     * single-package changes through updateItemState.
     */
    private HomeContract.RecommendView view;
    /**
     * Snapshot of installed user apps after hidden apps and the host package are dropped, refilled
     * on each load and copied out by getUserApps. It is a separate list from userApps, so
     * buildPageSorted's removal of recommended apps does not reach it.
     */
    private List<PackageInfo>          allUserApps  = new ArrayList<>();
    /**
     * Source of the asynchronous loads; onPause cancels its work.
     */
    private AppDataLoader              appLoader;
    /**
     * Working list for paging, replaced by a synchronized wrapper on each load; buildPageSorted
     * removes recommended apps from it and re-sorts it in place, and those changes persist into
     * later pages.
     */
    private List<PackageInfo>          userApps;
    /**
     * Apps picked for the recommended section by the last load; loadNextPage reuses them
     * unchanged.
     */
    private List<PackageInfo>          recommendApps;
    private List<PackageInfo>          matchedApps;
    /**
     * 1-based page index: page n covers positions (n-1)*25 through n*25-1 of the combined list, so
     * page 2 is 25 to 49.
     */
    private int                        page         = 1;
    private Activity                   activity;
    /**
     * Decides which listType values take the sorted path and, in buildPage, whether recommended
     * apps are shown at all.
     */
    private boolean                    isRecommendMode;
    /**
     * Non-null exactly while a receiver is registered with the activity.
     */
    private PackageChangeReceiver      packageReceiver;
    /**
     * Compared with "A", "B" and "C" to choose the page builder; equals is called on it directly,
     * so it must not be null.
     */
    private String                     listType     = "";
    /**
     * Size of userApps taken before buildPageSorted trims it, so on the sorted path the header
     * count still includes the recommended apps.
     */
    private int                        resultCount;
    /**
     * Cap on the apps picked by the three-argument filterRecommended.
     */
    private static final int           MAX_PICKS    = 3;

    /**
     * Wires the presenter to the view at once; no data is loaded until loadData is called.
     */
    HomeRecommendPresenter(Activity activity, HomeContract.RecommendView view, boolean isRecommendMode, String type) {
        this.activity = activity;
        this.view = view;
        this.appLoader = new AppListHelper(activity);
        this.view.setPresenter(this);
        this.isRecommendMode = isRecommendMode;
        this.listType = type;
    }

    /**
     * Starts a fresh load. The load is asynchronous, and onDataLoaded runs only when all sources
     * resolve through the jdeferred done callback; no failure callback is attached here, so a
     * failed load leaves the view as refreshData left it.
     */
    @Override
    public void loadData() {
        view.setPresenter(this);
        view.refreshData();
        // Reset before the load resolves, so the callback always builds the first page.
        page = 1;

        // The callback reads the combined result by position: 0 the user apps, 1 and 2 the
        // recommendation maps, 3 the app list used only for statistics.
        appLoader.loadAllSources(activity).done(results -> onDataLoaded(results));

    }

    /**
     * Moves filtering, matching and ApkData conversion onto TaskExecutor; the page builders post
     * the finished lists back for the view.
     */
    private void onDataLoaded(MultipleResults results){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Cast to ArrayList, so the loader must deliver an ArrayList at index 0 or this
                // throws ClassCastException.
                userApps = (ArrayList<PackageInfo>) results.get(0).getResult();
                // The synchronized wrapper becomes the shared field that later loadNextPage tasks
                // read and buildPageSorted changes.
                userApps = Collections.synchronizedList(userApps);
                List<PackageInfo> removeApp = new ArrayList<PackageInfo>();

                // A synchronized list needs its lock held by hand while iterating, and removals
                // are gathered first and applied after the loop, because removing during the
                // for-each would throw ConcurrentModificationException.
                synchronized (userApps) {
                    for (PackageInfo app : userApps) {
                        // An app is kept only when it is neither hidden nor the host package
                        // itself; everything else is queued for removal.
                        if (!AppListHelper.isHidden(app) && ! isHostApp(app))
                            continue;
                        removeApp.add(app);
                    }
                }
                userApps.removeAll(removeApp);

                // Refilled in place rather than replaced, so the field never becomes null and
                // getUserApps can copy it at any time.
                allUserApps.clear();
                allUserApps.addAll(userApps);

                if (userApps == null)
                    userApps = new ArrayList<>();


                // Unchecked casts; a non-Map value throws ClassCastException, and the toString
                // calls in the log lines need both maps to be non-null.
                Map<String, String> freqRecommendApps = (Map<String, String>) results.get(1).getResult();
                EsLog.d("recommend", "freqRecommendApps = " + freqRecommendApps.toString());
                Map<String, String> otherRecommendApps = (Map<String, String>) results.get(2).getResult();
                EsLog.d("recommend", "otherRecommendApps = " + otherRecommendApps.toString());
                // Only passed to reportMatchStats; it does not affect which apps are listed.
                List<PackageInfo> realUserApps = (List<PackageInfo>) results.get(3).getResult();

                if(recommendApps == null){
                    recommendApps = new ArrayList<>();
                }
                if(matchedApps == null){
                    matchedApps = new ArrayList<>();
                }
                // Statistics only: with both maps null, matches are counted against the two fixed
                // package maps alone.
                reportMatchStats(realUserApps, null, null);


                // The number of user apps, shown as the count on the "all" and "other" headers.
                resultCount = userApps.size();
                // In recommend mode types A and B take the sorted path; outside it A and C do;
                // every other combination calls matchRecommended with null maps, which therefore
                // falls to matchByCountry, and uses buildPage. For example, recommend mode with
                // type C matches by the recommend_apps resource array and pages with buildPage.
                if (isRecommendMode) {
                    if (listType.equals("A") || listType.equals("B")) {
                        // Recommended apps are the user apps whose package is a key in the
                        // frequency map, in the map's key order; an empty or null map falls back
                        // to matchByCountry.
                        recommendApps = filterRecommended(userApps, freqRecommendApps);
                        buildPageSorted(resultCount, page, recommendApps, userApps);
                    } else {
                        recommendApps = matchRecommended(userApps, null, null);
                        buildPage(resultCount, page, recommendApps, userApps);
                    }
                } else {
                    if (listType.equals("A") || listType.equals("C")) {
                        recommendApps = filterRecommended(userApps, freqRecommendApps);
                        buildPageSorted(resultCount, page, recommendApps, userApps);
                    } else {
                        recommendApps = matchRecommended(userApps, null, null);
                        buildPage(resultCount, page, recommendApps, userApps);
                    }
                }
            }
        });
    }

    /**
     * True only for the package named by ProxyConfig.CLONE_PACKAGE; a null app or an empty package
     * name never counts as the host.
     */
    private boolean isHostApp(PackageInfo app) {
        return app != null && ! TextUtils.isEmpty(app.packageName) && app.packageName.equals(ProxyConfig.CLONE_PACKAGE);
    }

    /**
     * Sorts apps in place by where their package sits in an order list: the map's keys in its own
     * iteration order, or the recommend_apps resource array when the map is null. Packages missing
     * from the order get index -1 and sort before all listed ones. Example: order [p, q, r] and
     * apps r, p sort to p (0), r (2).
     */
    private void sortByRecommendOrder(List<PackageInfo> apps,Map<String, String> map){
        List<String> order = new ArrayList<>();
        if(map == null){
            order = Arrays.asList(activity.getResources().getStringArray(R.array.recommend_apps));
        }else{
            for(String key: map.keySet()){
                order.add(key);
            }
        }
        final List<String> finalOrder = order;
        Collections.sort(apps, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareByOrder((PackageInfo) first, (PackageInfo) second);
            }

            public int compareByOrder(PackageInfo app1, PackageInfo app2) {
                if (app1 == null || app2 == null)
                    return -1;

                int time1 = finalOrder.indexOf(app1.packageName);
                int time2 = finalOrder.indexOf(app2.packageName);

                return time1 > time2 ? 1 : time1 == time2 ? 0 : -1;

            }
        });
    }

    /**
     * Sorts in place newest first, since a larger firstInstallTime compares as smaller. Example:
     * install times 100 and 300 sort to 300, then 100.
     */
    private void sortByInstallTime(List<PackageInfo> apps){
        Collections.sort(apps, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareByInstallTime((PackageInfo) first, (PackageInfo) second);
            }

            public int compareByInstallTime(PackageInfo app1, PackageInfo app2) {
                if (app1 == null || app2 == null)
                    return -1;

                long time1 = app1.firstInstallTime;
                long time2 = app2.firstInstallTime;

                return time1 < time2 ? 1 : time1 == time2 ? 0 : -1;

            }
        });
    }




    /**
     * Builds the next page from the data kept by the last load without reloading anything. The
     * early return only applies while neither list is set, before the first load delivers, and
     * then page is left unchanged. The task reads the page field when it runs, not when it is
     * queued.
     */
    public void loadNextPage() {
        view.refreshData();
        if (recommendApps == null && userApps == null)
            return;
        page++;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Same mode and type choice as in onDataLoaded, so later pages use the same
                // builder as page 1.
                if (isRecommendMode) {
                    if (listType.equals("A") || listType.equals("B"))
                        buildPageSorted(resultCount, page, recommendApps, userApps);
                    else
                        buildPage(resultCount, page, recommendApps, userApps);
                } else {
                    if (listType.equals("A") || listType.equals("C"))
                        buildPageSorted(resultCount, page, recommendApps, userApps);
                    else
                        buildPage(resultCount, page, recommendApps, userApps);
                }
            }
        });
    }

    /**
     * Builds one 25-item page from the recommended list, added only in recommend mode, followed by
     * all user apps. Here recommended apps stay in the user list, so they can show in both
     * sections. Example: 3 recommended and 40 user apps give 43 positions; page 1 covers 0 to 24
     * with 3 recommended and 22 ordinary apps, page 2 covers 25 to 42 with 18 ordinary apps.
     */
    private void buildPage(int resultCount, int page, List<PackageInfo> recommendAppList, List<PackageInfo> userAppList) {
        // Null lists are treated as empty, so the call still posts a page, possibly with no items.
        if (recommendAppList == null)
            recommendAppList = new ArrayList<>();

        if (userAppList == null)
            userAppList = new ArrayList<>();

        int start = (page - 1) * 25;
        int end = page * 25;

        List<PackageInfo> totalList = new ArrayList<>();
        List<PackageInfo> pageRecommendApps = new ArrayList<>();
        List<PackageInfo> pageNormalApps = new ArrayList<>();
        final List<AppItem2> resultAppList = new ArrayList<>();

        if (isRecommendMode)
            totalList.addAll(recommendAppList);

        totalList.addAll(userAppList);

        final int recommendAppNum = recommendAppList.size();
        // Stops at the list end or at end, whichever comes first; a page past the end yields two
        // empty lists and posts an empty page.
        for (int i = start; i < totalList.size(); i++) {
            if (i >= end)
                break;

            PackageInfo info = totalList.get(i);
            // Positions below recommendAppNum count as recommended only in recommend mode, because
            // outside it the recommended list was never added to totalList.
            if (i >= recommendAppNum || !isRecommendMode)
                pageNormalApps.add(info);
            else
                pageRecommendApps.add(info);
        }

        final List<AppItem2> recommendRetAppList = new ArrayList<>();

        // The recommended section is built only in recommend mode; addRecommendedHeader adds its
        // header on page 1 alone.
        if (pageRecommendApps.size() != 0 && isRecommendMode) {
            List<ApkData> recAppList = AppListHelper.toApkData(activity, pageRecommendApps, true);

            if (recAppList != null) {
                addRecommendedHeader(page, resultAppList, recAppList);

                recommendRetAppList.addAll(recAppList);
            }
        }

        // Ordinary apps are shown when nothing was recommended, when the FirstShowInstallAppList
        // marker is set, or outside recommend mode; otherwise a recommend-mode page shows only its
        // recommended apps.
        if (pageNormalApps.size() != 0 && (recommendAppNum == 0 || EventLogger.isMarked("FirstShowInstallAppList") || !isRecommendMode)) {
            List<ApkData> appList = AppListHelper.toApkData(activity, pageNormalApps, true);

            if (appList != null) {
                // Page 1 has start 0, so it always gets the All header. On later pages start is at
                // least 25, and this branch runs only when the page holds fewer than 25
                // recommended apps, so the ordinary apps continue without a header.
                if (start <= pageRecommendApps.size())
                    addAllHeader(resultCount, resultAppList, appList);
                else
                    resultAppList.addAll(appList);
            }
        }

        // Locked apps are removed after the headers are built, so header counts still include
        // them.
        removeLockedApps(resultAppList);

        // The lists are built fresh for this call, and this thread does not touch them again after
        // posting.
        CommonUtils.postToMainThread(() -> showLoadedApps(resultAppList, recommendRetAppList));
    }

    /**
     * Main-thread hand-off for pages built by buildPageSorted; the raw List cast drops the element
     * type for the view's second argument.
     */
    private void showPresetApps(List<AppItem2> resultAppList,List<AppItem2> recommendRetAppList){
        view.updateList(resultAppList, (List) recommendRetAppList);
    }

    /**
     * Builds one 25-item page from the recommended list followed by the remaining user apps,
     * newest first, and shows recommended apps whatever isRecommendMode is. It removes recommended
     * apps from the given user list and sorts it; that list is the userApps field, so both changes
     * persist. On later pages the removal finds nothing and the stable sort keeps the order.
     */
    private void buildPageSorted(int resultCount, int page, List<PackageInfo> recommendAppList, List<PackageInfo> userAppList) {
        if (recommendAppList == null)
            recommendAppList = new ArrayList<>();

        if (userAppList == null)
            userAppList = new ArrayList<>();

        userAppList.removeAll(recommendAppList);
        sortByInstallTime(userAppList);


        int start = (page - 1) * 25;
        int end = page * 25;

        List<PackageInfo> totalList = new ArrayList<>();
        List<PackageInfo> pageRecommendApps = new ArrayList<>();
        List<PackageInfo> pageNormalApps = new ArrayList<>();
        List<AppItem2> resultAppList = new ArrayList<>();

        totalList.addAll(recommendAppList);
        totalList.addAll(userAppList);


        final int recommendAppNum = recommendAppList.size();
        // Positions below recommendAppNum are the recommended apps, which always lead totalList on
        // this path.
        for (int i = start; i < totalList.size(); i++) {
            if (i >= end)
                break;

            PackageInfo info = totalList.get(i);
            if (i >= recommendAppNum)
                pageNormalApps.add(info);
            else
                pageRecommendApps.add(info);
        }

        List<AppItem2> recommendRetAppList = new ArrayList<>();

        // Example: with 3 recommended and 40 other apps, page 1 gets the Recommended header, 3
        // items, an Other header and 22 items. The Other header is skipped when no ordinary app
        // fits on the page.
        if (pageRecommendApps.size() != 0) {
            List<ApkData> recAppList = AppListHelper.toApkData(activity, pageRecommendApps, true);

            if (recAppList != null) {
                addRecommendedHeader(page, resultAppList, recAppList);

                recommendRetAppList.addAll(recAppList);
            }

            List<ApkData> appList = AppListHelper.toApkData(activity, pageNormalApps, true);
            if (appList != null) {
                if (appList.size()>0) {
                    addOtherHeader(resultCount, resultAppList, appList);
                } else {
                    resultAppList.addAll(appList);
                }
            }
        } else {
            // This page has no recommended apps, so only page 1 (start 0) gets the All header and
            // later pages just continue the list.
            List<ApkData> appList = AppListHelper.toApkData(activity, pageNormalApps, true);

            if (appList != null) {
                if (start <= pageRecommendApps.size())
                    addAllHeader(resultCount, resultAppList, appList);
                else
                    resultAppList.addAll(appList);
            }
        }

        removeLockedApps(resultAppList);

        CommonUtils.postToMainThread(() -> showPresetApps(resultAppList,recommendRetAppList));
    }

    /**
     * Main-thread hand-off for pages built by buildPage; the raw List cast drops the element type
     * for the view's second argument.
     */
    private void showLoadedApps(List<AppItem2> resultAppList,List<AppItem2> recommendRetAppList){
        view.updateList(resultAppList, (List) recommendRetAppList);
    }

    /**
     * Removes, in place, every ApkData whose package is in the app-lock set, reading that set once
     * per call. Headers and other item types are kept, and their counts are not adjusted, so a
     * header can be left with fewer items than it states.
     */
    private void removeLockedApps(List<AppItem2> items) {
        Set<String> lockedPackages = AppLockSharePreferences.getInstance().getLockedPkgs();
        for (int i = 0; i < items.size(); i++) {
            AppItem2 item = items.get(i);
            if (item instanceof ApkData) {
                ApkData apkData = (ApkData) item;
                for (String pkg : lockedPackages) {
                    if (pkg.equals(apkData.packageName)) {
                        items.remove(apkData);
                        // step back so the item that moved into this slot is checked too
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks the loader to cancel its work; the package receiver stays registered until onDestroy.
     */
    @Override
    public void onPause() {
        appLoader.cancel();
    }

    /**
     * Appends an All header with the given total, then the apps; isFirst is true only when the
     * header opens an otherwise empty page.
     */
    private void addAllHeader(int total, List<AppItem2> totalList, List<ApkData> appList) {
        HeaderItem header = new HeaderItem();
        header.title = activity.getString(R.string.list_app_all);
        header.count = total;
        header.isFirst = totalList.isEmpty();

        totalList.add(header);
        totalList.addAll(appList);
    }

    /**
     * Appends an Other header with the given total, then the apps; in buildPageSorted it follows
     * the recommended items, so isFirst is false unless no recommended items were added before it.
     */
    private void addOtherHeader(int total, List<AppItem2> totalList, List<ApkData> appList) {
        HeaderItem header = new HeaderItem();
        header.title = activity.getString(R.string.list_otherapp_title);
        header.count = total;
        header.isFirst = totalList.isEmpty();

        totalList.add(header);
        totalList.addAll(appList);
    }

    /**
     * Appends the recommended items, with a header on page 1 only. The header is never marked
     * first, and its count is the number of recommended items on this page rather than the overall
     * number. A null or empty list adds nothing.
     */
    private void addRecommendedHeader(int page, List<AppItem2> totalList, List<ApkData> recommendRetAppList) {
        if (recommendRetAppList == null || recommendRetAppList.isEmpty())
            return;

        HeaderItem header = new HeaderItem();
        header.isFirst = false;
        header.title = activity.getString(R.string.list_app_recommended);
        header.count = recommendRetAppList.size();
        if (page == 1)
            totalList.add(header);

        totalList.addAll(recommendRetAppList);
    }

    /**
     * When either map has entries, picks up to MAX_PICKS apps through the three-argument
     * filterRecommended and reports each one as a matched package. Otherwise it takes every user
     * app found in the recommend_apps resource array. A summary event follows, with recommend_num
     * left at 0 on the resource-array path. Both shown callers pass null maps, so they take the
     * resource-array path.
     */
    private List<PackageInfo> matchRecommended(List<PackageInfo> userApps, Map<String, String> realAppsMap, Map<String, String> otherAppsMap) {
        if (userApps == null)
            return new ArrayList<PackageInfo>();

        List<PackageInfo> resultList = new ArrayList<PackageInfo>();
        List<PackageInfo> tmpList;

        int matchNumTmp = 0;
        if((realAppsMap != null && realAppsMap.size() != 0) || (otherAppsMap != null && otherAppsMap.size() != 0)){

            tmpList = filterRecommended(userApps, realAppsMap, otherAppsMap);

            if ( tmpList != null && tmpList.size() > 0){
                resultList.addAll(tmpList);
                matchNumTmp = tmpList.size();
                for(PackageInfo info : tmpList){
                    try {
                        JSONObject object = new JSONObject();
                        object.put("package_name", info.packageName);
                        ReportService.reportEvent("cms_recommend_match_pkg", object);
                        TraceHelper.recordEvent("cms_recommend_match_pkg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }else{  //both united realAppsMap and otherMap are empty!
            tmpList = matchByCountry(userApps);
            if ( tmpList != null && tmpList.size() > 0)
                resultList.addAll(tmpList);
        }


        try {
            JSONObject object = new JSONObject();
            object.put("recommend_num", "" + matchNumTmp);
            object.put("userapp_num", "" + userApps.size());
            ReportService.reportEvent("cms_recommend_match", object);
            TraceHelper.recordEvent("cms_recommend_match");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Keeps user apps whose package maps to a non-null value, ordered by the map's key order; with
     * no entries it falls back to matchByCountry ordered by the resource array. Unlike the
     * three-argument form it has no MAX_PICKS cap.
     */
    private List<PackageInfo> filterRecommended(List<PackageInfo> userApps, Map<String, String> realAppsMap){
        if (userApps == null)
            return new ArrayList<PackageInfo>();

        List<PackageInfo> resultList = new ArrayList<PackageInfo>();

        if(realAppsMap == null || realAppsMap.size() == 0){
            List<PackageInfo> tmpList = matchByCountry(userApps);
            if ( tmpList != null && tmpList.size() > 0)
                resultList.addAll(tmpList);

            sortByRecommendOrder(resultList,(Map)null);
            return resultList;
        }

        for (PackageInfo app : userApps) {
            if(realAppsMap != null && realAppsMap.get(app.packageName) != null){
                resultList.add(app);
            }

        }
        sortByRecommendOrder(resultList, realAppsMap);
        return resultList;

    }

    /**
     * Returns the user apps whose package appears in the recommend_apps resource array, in the
     * array's order, reporting each match and the total. If two user apps share a package, the
     * later one wins in userMap, and a package listed twice in the array is added twice. The copy
     * constructor rejects a null list, so callers check userApps first.
     */
    private List<PackageInfo> matchByCountry(List<PackageInfo> userApps) {
        if (activity == null)
            return new ArrayList<PackageInfo>();

        List<PackageInfo> resultList = new ArrayList<PackageInfo>();
        String[] appArray = activity.getResources().getStringArray(R.array.recommend_apps);

        Map<String, PackageInfo> userMap = new HashMap<>();
        List<PackageInfo> safeClone = new CopyOnWriteArrayList<>(userApps); //copy data on write mode,to avoid concurrentmodification
        for (PackageInfo pInfo : safeClone) {
            userMap.put(pInfo.packageName, pInfo);
        }
        for (int i = 0; i < appArray.length; i++) {
            if (userMap.get(appArray[i]) != null) {
                resultList.add(userMap.get(appArray[i]));

                try {
                    JSONObject object = new JSONObject();
                    object.put("pkg", appArray[i]);
                    ReportService.reportEvent("match_by_country_pkg", object);
                    TraceHelper.recordEvent("match_by_country_pkg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        try {
            JSONObject object = new JSONObject();
            object.put("match_num", resultList.size());
            ReportService.reportEvent("match_by_country", object);
            TraceHelper.recordEvent("match_by_country");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Collects at most MAX_PICKS apps in userApps order, first those in realAppsMap and then, if
     * fewer were found, those in otherAppsMap. Example: with 2 realAppsMap matches, the second
     * pass adds the first otherAppsMap match and returns at 3. A null input returns null rather
     * than an empty list.
     */
    private List<PackageInfo> filterRecommended(List<PackageInfo> userApps, Map<String, String> realAppsMap, Map<String, String> otherAppsMap) {
        if (userApps == null)
            return null;

        List<PackageInfo> resultList = new ArrayList<PackageInfo>();
        int numTmp = 0;

        for (PackageInfo app : userApps) {
            if (numTmp == MAX_PICKS)
                break;
            else {
                if(realAppsMap != null && realAppsMap.get(app.packageName) != null){
                    resultList.add(app);
                    numTmp++;
                }
            }
        }

        if(numTmp < MAX_PICKS){  //no enough records
            for (PackageInfo app : userApps) {
                if (numTmp == MAX_PICKS)
                    return resultList;
                else {
                    if(otherAppsMap != null && otherAppsMap.get(app.packageName) != null){
                        resultList.add(app);
                        numTmp++;
                    }
                }
            }
        }


        return resultList;
    }

    /**
     * Reports how many apps appear in any of four package maps. The else-if chain counts each app
     * at most once, even when it is in several maps. Example: of 10 apps, 2 in recordMap and 1 in
     * stayMap give match_num 3 and real_userapp_num 10.
     */
    private void reportMatchStats(List<PackageInfo> userApps, Map<String, String> realAppsMap,
                                  Map<String, String> otherAppsMap) {
        if (userApps == null)
            return;
        int matchNumTmp = 0;
        // Both fixed maps are rebuilt on every call.
        Map<String, String> recordMap = getUserPkgsMap();
        Map<String, String> stayMap = getUserPkgsStayMap();

        for (PackageInfo app : userApps) {
            if (realAppsMap != null && realAppsMap.get(app.packageName) != null)
                matchNumTmp++;
            else if (otherAppsMap != null && otherAppsMap.get(app.packageName) != null)
                matchNumTmp++;
            else if (recordMap != null && recordMap.get(app.packageName) != null)
                matchNumTmp++;
            else if (stayMap != null && stayMap.get(app.packageName) != null)
                matchNumTmp++;
        }


        try {
            JSONObject object = new JSONObject();
            object.put("match_num", matchNumTmp);
            object.put("real_userapp_num", userApps.size());
            ReportService.reportEvent("cms_match_num", object);
            TraceHelper.recordEvent("cms_match_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getFrequentPkgsMap() {
        Map<String, String> frequent = new HashMap<String, String>();
        frequent.put("com.facebook.katana", "com.facebook.katana");
        frequent.put("com.facebook.lite", "com.facebook.lite");
        frequent.put("com.facebook.orca", "com.facebook.orca");
        frequent.put("com.whatsapp", "com.whatsapp");
        frequent.put("com.instagram.android", "com.instagram.android");
        frequent.put("com.skype.raider", "com.skype.raider");
        frequent.put("com.viber.voip", "com.viber.voip");
        frequent.put("com.snapchat.android", "com.snapchat.android");


        frequent.put("com.bbm", "com.bbm");
        frequent.put("com.imo.android.imoim", "com.imo.android.imoim");
        frequent.put("com.imo.android.imoimbeta", "com.imo.android.imoimbeta");

        frequent.put("jp.naver.line.android", "jp.naver.line.android");
        frequent.put("com.linecorp.LGRGS", "com.linecorp.LGRGS");
        frequent.put("com.linecorp.LGGRTHN", "com.linecorp.LGGRTHN");

        frequent.put("com.tencent.mobileqq", "com.tencent.mobileqq");
        frequent.put("com.tencent.mm", "com.tencent.mm");

        frequent.put("com.bsb.hike", "com.bsb.hike");

        frequent.put("com.supercell.clashofclans", "com.supercell.clashofclans");
        frequent.put("com.supercell.clashroyale", "com.supercell.clashroyale");
        frequent.put("com.octro.teenpatti", "com.octro.teenpatti");


        return frequent;
    }

    /**
     * Fixed package set used only for match statistics; each key maps to itself, so a non-null get
     * result works as a membership test.
     */
    private Map<String, String> getUserPkgsMap() {
        Map<String, String> mUserPkgsMap = new HashMap<String, String>();
        mUserPkgsMap.put("com.snapchat.android", "com.snapchat.android");
        mUserPkgsMap.put("com.tencent.mm", "com.tencent.mm");
        mUserPkgsMap.put("com.facebook.orca", "com.facebook.orca");
        mUserPkgsMap.put("com.facebook.katana", "com.facebook.katana");
        mUserPkgsMap.put("com.instagram.android", "com.instagram.android");
        mUserPkgsMap.put("com.amazon.mShop.android.shopping", "com.amazon.mShop.android.shopping");
        mUserPkgsMap.put("com.yahoo.mobile.client.android.mail", "com.yahoo.mobile.client.android.mail");
        mUserPkgsMap.put("com.twitter.android", "com.twitter.android");
        mUserPkgsMap.put("com.whatsapp", "com.whatsapp");
        mUserPkgsMap.put("com.supercell.clashroyale", "com.supercell.clashroyale");
        return mUserPkgsMap;
    }

    /**
     * Second fixed package set for match statistics, checked after getUserPkgsMap, with keys
     * mapped to themselves for the same membership test.
     */
    private Map<String, String> getUserPkgsStayMap(){
        Map<String, String> mUserPkgsStayMap = new HashMap<String, String>();

        mUserPkgsStayMap.put("com.bitmango.go.wordcookies", "com.bitmango.go.wordcookies");
        mUserPkgsStayMap.put("com.bitstrips.imoji", "com.bitstrips.imoji");

        mUserPkgsStayMap.put("com.contextlogic.wish", "com.contextlogic.wish");
        mUserPkgsStayMap.put("com.abtnprojects.ambatana", "com.abtnprojects.ambatana");
        mUserPkgsStayMap.put("com.turbochilli.rollingsky", "com.turbochilli.rollingsky");
        mUserPkgsStayMap.put("air.com.hypah.io.slither", "air.com.hypah.io.slither");
        mUserPkgsStayMap.put("com.steam.photoeditor", "com.steam.photoeditor");
        mUserPkgsStayMap.put("com.king.bubblewitch3", "com.king.bubblewitch3");
        mUserPkgsStayMap.put("com.roblox.client", "com.roblox.client");
        mUserPkgsStayMap.put("com.jb.zcamera", "com.jb.zcamera");

        mUserPkgsStayMap.put("com.bitmango.go.blockhexapuzzle", "com.bitmango.go.blockhexapuzzle");
        mUserPkgsStayMap.put("com.epicwaronline.ms", "com.epicwaronline.ms");
        mUserPkgsStayMap.put("com.ss.android.article.master", "com.ss.android.article.master");
        mUserPkgsStayMap.put("kik.android", "kik.android");
        mUserPkgsStayMap.put("io.voodoo.paperio", "io.voodoo.paperio");
        mUserPkgsStayMap.put("com.lionmobi.powerclean", "com.lionmobi.powerclean");
        mUserPkgsStayMap.put("com.fingersoft.hcr2", "com.fingersoft.hcr2");
        mUserPkgsStayMap.put("com.turboc.cleaner", "com.turboc.cleaner");
        mUserPkgsStayMap.put("com.robtopx.geometryjumplite", "com.robtopx.geometryjumplite");
        mUserPkgsStayMap.put("com.powerd.cleaner","com.powerd.cleaner");

        mUserPkgsStayMap.put("com.mattel.barbiematch3","com.mattel.barbiematch3");
        mUserPkgsStayMap.put("net.beautysalongames.android_vampirelovestory","net.beautysalongames.android_vampirelovestory");
        mUserPkgsStayMap.put("com.janeSample.solitaireGooglePlay","com.janeSample.solitaireGooglePlay");
        mUserPkgsStayMap.put("com.pof.android","com.pof.android");
        mUserPkgsStayMap.put("com.walmart.android","com.walmart.android");
        mUserPkgsStayMap.put("com.king.candycrushsaga","com.king.candycrushsaga");
        mUserPkgsStayMap.put("org.xbmc.kodi","org.xbmc.kodi");
        mUserPkgsStayMap.put("com.feelingtouch.zf3d","com.feelingtouch.zf3d");
        mUserPkgsStayMap.put("com.linkedin.android","com.linkedin.android");
        mUserPkgsStayMap.put("com.oovoo","com.oovoo");
        mUserPkgsStayMap.put("com.stupeflix.legend","com.stupeflix.legend");
        mUserPkgsStayMap.put("com.tp.emoji.aaa","com.tp.emoji.aaa");
        mUserPkgsStayMap.put("com.loudtalks","com.loudtalks");
        mUserPkgsStayMap.put("com.imvu.mobilecordova","com.imvu.mobilecordova");
        mUserPkgsStayMap.put("co.triller.droid","co.triller.droid");
        mUserPkgsStayMap.put("tv.telepathic.hooked","tv.telepathic.hooked");
        mUserPkgsStayMap.put("com.gogii.textplus","com.gogii.textplus");
        mUserPkgsStayMap.put("get.more.likesforinsta.followers","get.more.likesforinsta.followers");
        mUserPkgsStayMap.put("com.repost","com.repost");
        mUserPkgsStayMap.put("com.zentertain.freemusic","com.zentertain.freemusic");
        mUserPkgsStayMap.put("com.pandora.android","com.pandora.android");
        mUserPkgsStayMap.put("com.apps.go.clean.boost.master","com.apps.go.clean.boost.master");
        mUserPkgsStayMap.put("com.waze","com.waze");
        mUserPkgsStayMap.put("com.kiloo.subwaysurf","com.kiloo.subwaysurf");
        mUserPkgsStayMap.put("com.fortafygames.colorswitch","com.fortafygames.colorswitch");
        mUserPkgsStayMap.put("com.google.android.apps.youtube.music","com.google.android.apps.youtube.music");
        mUserPkgsStayMap.put("com.nordcurrent.canteenhd","com.nordcurrent.canteenhd");
        mUserPkgsStayMap.put("co.happybits.marcopolo","co.happybits.marcopolo");
        mUserPkgsStayMap.put("com.topfreegames.bikeracefreeworld","com.topfreegames.bikeracefreeworld");
        mUserPkgsStayMap.put("com.google.android.apps.youtube.kids","com.google.android.apps.youtube.kids");
        mUserPkgsStayMap.put("com.imangi.templerun2","com.imangi.templerun2");
        mUserPkgsStayMap.put("com.paypal.android.p2pmobile","com.paypal.android.p2pmobile");
        mUserPkgsStayMap.put("com.pinger.textfree","com.pinger.textfree");
        mUserPkgsStayMap.put("com.appriss.mobilepatrol","com.appriss.mobilepatrol");
        mUserPkgsStayMap.put("com.science.wishboneapp","com.science.wishboneapp");

        mUserPkgsStayMap.put("com.fsp.android.friendlocator","com.fsp.android.friendlocator");
        mUserPkgsStayMap.put("com.nianticlabs.pokemongo","com.nianticlabs.pokemongo");
        mUserPkgsStayMap.put("com.robtopx.geometrydashworld","com.robtopx.geometrydashworld");
        mUserPkgsStayMap.put("com.ebay.mobile","com.ebay.mobile");
        mUserPkgsStayMap.put("com.ncaa.mmlive.app","com.ncaa.mmlive.app");


        return mUserPkgsStayMap;
    }

    /**
     * Returns a new list each time, so callers can change it without touching presenter state; it
     * is empty until the first load fills allUserApps.
     */
    @Override
    public ArrayList<PackageInfo> getUserApps() {
        if (allUserApps == null || allUserApps.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(allUserApps);
    }

    /**
     * The guard in registerPackageReceiver keeps repeated resumes from adding a second receiver.
     */
    @Override
    public void onResume() {
        registerPackageReceiver();
    }

    /**
     * Unregisters the receiver, which was registered on the activity and must be released before
     * the activity goes away.
     */
    @Override
    public void onDestroy() {
        unregisterPackageReceiver();
    }

    private void registerPackageReceiver() {
        // Only one receiver is registered at a time; onDestroy unregisters it.
        if (packageReceiver != null)
            return;
        packageReceiver = new PackageChangeReceiver();

        // The package data scheme is needed because these broadcasts carry a package: URI, and a
        // filter without it matches none of them.
        IntentFilter intentf = new IntentFilter();
        intentf.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentf.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentf.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentf.addDataScheme("package");

        activity.registerReceiver(packageReceiver, intentf);
    }

    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            // Cleared after unregistering so a later onResume can register a new receiver and a
            // second onDestroy does nothing.
            activity.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * Turns package broadcasts into single-item updates. Installs and replacements load fresh
     * ApkData and report state 1000; removals report state 1001 with only the package name set.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {

        private static final String SEPARATOR      = ":";
        private static final String PACKAGE_SCHEME = "package";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                String data = intent.getDataString();
                // The data string has the form package:name, and everything after the first colon
                // is taken. Example: "package:com.example.app" gives "com.example.app". The view
                // is updated only when the asynchronous load resolves.
                appLoader.loadApkData(data.substring(data.indexOf(SEPARATOR) + 1))
                         .done(apkData -> notifyInstalled(apkData));
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                String data = intent.getDataString();
                // A removed package can no longer be loaded, so only its name is sent.
                ApkData apkData = new ApkData();
                apkData.packageName = data.substring(data.indexOf(SEPARATOR) + 1);
                view.updateItemState(1001, apkData);
            }
        }

        /**
         * Runs from the loader's done callback; it does not switch threads before calling the
         * view.
         */
        private void notifyInstalled(ApkData apkData) {
            view.updateItemState(1000, apkData);
        }
    }
}
