/*
 * Shows the apps that can be given a custom name and icon, wired to PrivacyInstallPresenter
 * through PrivacyInstallContract. onViewCreated creates the presenter, whose constructor calls
 * back setPresenter, then builds the views and calls presenter.start, so the presenter field must
 * be set before start runs. The presenter pushes loading state and the app list back through the
 * View2 methods, and the list is sorted here. Tapping a row opens PrivacyInstallDialog with the
 * app's package, label and any saved icon resource. The fragment also listens to AppConfigManager
 * for privacy changes and unregisters in onDestroy.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.adapter.PrivacyAppAdapter;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.pelvorix.vbox.main.widgets.ListDividerDecoration;
import com.bellevo.ui.statistics.ReportService;

import java.util.Collections;
import java.util.List;

public class PlugListFragment extends BaseFragment<PrivacyInstallContract.Presenter> implements AppConfigManager.PrivacyListener, PrivacyInstallContract.View2 {
     private RecyclerView recyclerView;
     private CommonLoadingView loadingView;
     private PrivacyAppAdapter appAdapter;
     private PrivacyInstallContract.Presenter presenter;
     private String TAG = "PrivacyInstallFragment";

    @Nullable
    @Override
    public Activity getHostActivity() {
        // Gives the presenter the hosting activity; this is null while the fragment is not
        // attached.
        return super.getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's XML layout params are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_privacy_install, null);
    }
    @Override
    public void setPresenter(PrivacyInstallContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The constructor registers the presenter through setPresenter and reads getHostActivity,
        // so it needs an attached fragment, and presenter.start below depends on this call having
        // run.
        new PrivacyInstallPresenter(this);

        initViews(view);
        presenter.start();
        // Registered after the first load; onDestroy removes it, and the two calls must stay
        // paired.
        AppConfigManager.getInstance().addListener(this);
        ReportService.reportEvent("privacy_list_show");
    }

    private void initViews(@NonNull View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.fragment_privacy_install);
        loadingView = (CommonLoadingView) contentView.findViewById(R.id.fragment_privacy_progressbar);
        appAdapter = new PrivacyAppAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.color_cccccc)));
        recyclerView.setAdapter(appAdapter);
        appAdapter.setOnAppClickListener(new PrivacyAppAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(int pos, AppItem data) {
                // Taps are dropped until AppUtils.isIntervalElapsed reports enough time has
                // passed, which keeps quick repeated taps from stacking dialogs.
                if(!AppUtils.isIntervalElapsed()) return;
                if(null != data) {
                    PrivacyInstallDialog privacyInstallDialog = new PrivacyInstallDialog();
                    Bundle arguments = new Bundle();
                    arguments.putString(AppConstants.PACKAGE_KEY, data.getPackageName());
                    arguments.putString(AppConstants.APPNAME_KEY, data.getLabel());
                    // A result of 0 means no icon is saved for this package. The key is then left
                    // out, and the dialog's getInt reads 0 instead.
                    int iconResId = AppConfigManager.getInstance().getIconResId(data.getPackageName());
                    if(iconResId != 0) {
                        arguments.putInt(AppConstants.ICON_ID_KEY, iconResId);
                    }
                    privacyInstallDialog.setArguments(arguments);
                    privacyInstallDialog.show(getFragmentManager(), "dialog");
                }
            }
        });
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    @Override
    public void showAppList(List<AppItem> apps, int virtualAppCount) {
        // A null or empty list leaves the adapter showing its previous rows. The sort reorders the
        // presenter's list in place.
        if(null != apps && apps.size() > 0){
            Collections.sort(apps, (o1, o2) -> compareByRank(o1, o2));
            appAdapter.setApps(apps);
        }
    }

    /**
     * Returns 1, 0 or -1 by comparing indexes, so items sort by ascending index; for example,
     * indexes 5 and 2 give 1, so the item with index 2 comes first.
     */
    private static int compareByRank(AppItem o1, AppItem o2) {
        if (o1.getIndex() - o2.getIndex() > 0) return 1;
        if (o1.getIndex() == o2.getIndex()) return 0;
        return -1;
    }

    @Override
    public void showError(Throwable error) {
        // Load errors are only logged; the loading view is not hidden here.
        EsLog.d(TAG, "error is == " + error);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfigManager.getInstance().removeListener(this);
    }

    @Override
    public void onPrivacyChanged(Bundle data) {
        // Only EVENT_PRIVACY actions cause a redraw, and a missing action defaults to an empty
        // string and is ignored. The redraw reuses the adapter's current data without reloading
        // from the presenter.
        if (data != null && data.getString(AppConstants.EVENT_ACTION, "").equals(AppConstants.EVENT_PRIVACY) && appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }


}
