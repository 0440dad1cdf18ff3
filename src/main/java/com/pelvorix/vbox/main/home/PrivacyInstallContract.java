/*
 * Pairs the view and presenter for the custom name and icon list: the view takes loading state,
 * the app list with a loaded-app count, and errors; the presenter loads data.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.abs.BasePresenter;
import com.pelvorix.vbox.main.abs.BasePresenter2;
import com.pelvorix.vbox.main.home.models.AppItem;

import java.util.List;

public class PrivacyInstallContract {

    interface View2 extends BasePresenter2<Presenter> {
        void showLoading();
        void hideLoading();
        void showAppList(List<AppItem> apps, int virtualAppCount);
        void showError(Throwable error);
    }

    interface Presenter extends BasePresenter {
        void loadData();
    }
}
