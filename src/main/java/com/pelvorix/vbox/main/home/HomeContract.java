package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.pelvorix.vbox.main.abs.BasePresenter;
import com.pelvorix.vbox.main.abs.BasePresenter2;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.AppItem2;
import com.pelvorix.vbox.main.thread.UiThreadPoster;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the presenter and view interfaces for the home screen and for the add-apps list.
 */
class HomeContract {

    /**
     * The home page. The presenter calls it by the names of the defaults below.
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

        default Activity getActivity() {
            return getHostActivity();
        }

        default void showApps(List<AppItem> list, int allCount) {
            onDataLoaded(list, allCount);
        }

        default void showLoadError(Throwable e) {
            onLoadFailed(e);
        }

        default void showItem(AppItem info) {
            onAppAdded(info);
        }

        default void hideItem(AppItem info) {
            onAppRemoved(info);
        }

        default void updateItem(AppItem info) {
            refreshAppItem(info);
        }

        /**
         * Called from the engine's install thread; the view is told on the main thread.
         */
        default void onAppInstalled(String packageName) {
            UiThreadPoster.getInstance().post(this::onInstallFinished);
        }

        /**
         * Ends the install progress when an install pass is over.
         */
        default void refreshList() {
            onInstallFinished();
        }

        default void showAddAppGuide() {
        }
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

        /**
         * Reloads the home list after a package changed.
         */
        default void reloadApp(String packageName) {
            loadApps();
        }
    }

    /**
     * The add-apps list. The presenter calls it by the names of the defaults below.
     */
    interface RecommendView extends BasePresenter2<RecommendPresenter> {
        /**
         * Item state codes for an app being installed and one already installed.
         */
        int STATE_INSTALLING = 1000;
        int STATE_INSTALLED = 1001;

        void updateItemState(int position, AppItem2 state);
        void updateList(List<AppItem2> inApkList, List<ApkData> apks);
        void refreshData();

        default void showLoading() {
            refreshData();
        }

        @SuppressWarnings("unchecked")
        default void showApps(List<AppItem2> inApkList, List<? extends AppItem2> apks) {
            updateList(inApkList, (List<ApkData>) apks);
        }

        default void onPackageChanged(int state, AppItem2 item) {
            updateItemState(state, item);
        }
    }

    interface RecommendPresenter extends BasePresenter {
        void loadData();
        void loadNextPage();
        ArrayList<PackageInfo> getUserApps();
        void onResume();
        void onPause();
        void onDestroy();

        default ArrayList<PackageInfo> getInstalledPackages() {
            return getUserApps();
        }

        /**
         * Starts following package changes outside.
         */
        default void loadInstalledPackages() {
            onResume();
        }

        default void release() {
            onPause();
        }
    }
}
