/*
 * Declares the view and presenter pairs for the home app grid and the add-apps list. Each view
 * interface is parameterised with its own presenter type through BasePresenter2. The presenters
 * report results back through view callbacks such as onDataLoaded, onAppAdded, refreshAppItem or
 * updateItemState. The presenter methods cover loading, launching, installing, deleting, hiding
 * and shortcut creation.
 */
package com.pelvorix.vbox.main.home;

import android.content.pm.PackageInfo;

import com.pelvorix.vbox.main.abs.BasePresenter;
import com.pelvorix.vbox.main.abs.BasePresenter2;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.AppItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the presenter and view interfaces for the home screen and for the add-apps list.
 */
class HomeContract {

    /**
     * The home page.
     */
    interface HomeView extends BasePresenter2<Presenter> {
        void showLoading();
        void hideLoading();
        void onDataLoaded(List<AppItem> list, int allCount);
        void onLoadFailed(Throwable e);
        void onAppAdded(AppItem info);
        void onAppRemoved(AppItem info);
        void refreshAppItem(AppItem info);
        void onInstallStart();
        void onInstallFinished();
        void showAddAppGuide();
    }

    interface Presenter extends BasePresenter {
        void loadApps();
        void launchApp(AppItem item, boolean requestNewTask);
        void installApks(List<ApkDataLite> apps, int flags, boolean autoLaunch, boolean fromRecommend);
        void onPackageRemoved(String pkg);
        void prepareInstall(ApkDataLite apk);
        void deleteApp(AppItem item);
        void hideApp(AppItem item);
        void createShortcut(AppItem item);
        void onStop();
    }

    /**
     * The add-apps list.
     */
    interface RecommendView extends BasePresenter2<RecommendPresenter> {
        /**
         * Two distinct item state codes for the add-apps list, one while installing and one once
         * installed.
         */
        int STATE_INSTALLING = 1000;
        int STATE_INSTALLED = 1001;

        /**
         * Pairs a list position with the AppItem2 whose state should be shown at that position.
         */
        void updateItemState(int position, AppItem2 state);
        void updateList(List<AppItem2> inApkList, List<ApkData> apks);
        void refreshData();
    }

    interface RecommendPresenter extends BasePresenter {
        void loadData();
        void loadNextPage();
        ArrayList<PackageInfo> getUserApps();
        void onResume();
        void onPause();
        void onDestroy();
    }
}
