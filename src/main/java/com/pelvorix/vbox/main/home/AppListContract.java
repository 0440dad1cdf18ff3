/*
 * Declares the presenter and view interfaces for the app list screen. The presenter takes
 * lifecycle calls, user actions on items (click, launch, delete, clearing the selection, search)
 * and the outcome of loading. The view renders that outcome as an APK list, single item changes,
 * an empty state or an error message.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.abs.BasePresenter;
import com.pelvorix.vbox.main.abs.BasePresenter2;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem;

import java.util.List;

class AppListContract {

    interface AppListPresenter extends BasePresenter2<AppListView> {
        void loadAll();

        void refreshList();

        void onLoadError(Throwable error);

        /**
         * Success callback of a load, carrying the loaded items and a default user index.
         */
        void onAppsLoaded(List<AppItem> appItems, int defaultUserIndex);

        void onStart();

        void onStop();

        void onDestroyed();

        void clearSelection();

        void onItemClick(AppItem appItem);

        void onItemLaunch(AppItem appItem);

        void onItemDelete(AppItem appItem);

        void searchApps(String query);
    }

    interface AppListView extends BasePresenter {
        void showError(String msg);

        void showApkList(List<ApkDataLite> apkList, int index, boolean appsFilled, boolean recreate);

        void showApkInfo(ApkDataLite updateApk);

        void showEmptyState();

        void showAppItem(AppItem appItem);

        void showItemAdded(AppItem appItem);

        void showItemRemoved(AppItem appItem);

        void setItemChecked(AppItem appItem, boolean checked);
    }
}
