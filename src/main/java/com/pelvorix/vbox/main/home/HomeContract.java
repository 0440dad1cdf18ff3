package com.pelvorix.vbox.main.home;

import android.content.pm.PackageInfo;

import com.pelvorix.vbox.main.abs.BasePresenter;
import com.pelvorix.vbox.main.abs.BasePresenter2;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.AppItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the presenter and view interfaces for the home screen.
 */
class HomeContract {

    interface Presenter extends BasePresenter2<PluginView> {
        /**
         * Item state codes for an app being installed and one already installed.
         */
        int STATE_INSTALLING = 1000;
        int STATE_INSTALLED = 1001;

        void updateItemState(int position, AppItem2 state);
        void updateList(List<AppItem2> inApkList, List<ApkData> apks);
        void refreshData();
    }

    interface PluginView extends BasePresenter {
        ArrayList<PackageInfo> getInstalledPackages();
        void showProgress();
        void hideProgress();
    }
}
