/*
 * The activity builds the list fragment from the caller's "from" extra and attaches it at once.
 * Title and alert changes, the search button and back presses are routed to that fragment. The
 * added-app list is forwarded to the search page when that page is on top. On the last back press,
 * the fragment sets the result before the activity finishes.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.models.AppItem2;

import java.util.List;

/**
 * The add-apps picker. It hosts ListAppFragment (and the search page on top of it); the picked
 * apps go back to the caller as the activity result.
 */
public class ListAppActivity extends EsActivity implements ListAppFragment.AppListCallback {
    private static final String EXTRA_FROM = "from";

    private View titleView;
    private View chooseAlert;
    private ListAppFragment listFragment;

    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, ListAppActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        // Uses MainActivity's request code, which is the code MainActivity.onActivityResult
        // accepts when it reads the picked apps.
        activity.startActivityForResult(intent, MainActivity.REQUEST_ADD_APPS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_app);
        titleView = findViewById(R.id.activity_list_app_title);
        chooseAlert = findViewById(R.id.activity_list_app_alert);
        findViewById(R.id.activity_list_app_back).setOnClickListener(v -> onBackPressed());
        // listFragment is assigned a few lines later, but it is only read when the button is
        // clicked, by which time it is set.
        findViewById(R.id.activity_list_app_search).setOnClickListener(v -> listFragment.openAddPage());
        // The extra can be null when the activity was started without it.
        listFragment = ListAppFragment.newInstance(getIntent().getStringExtra(EXTRA_FROM));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_list_app_container, listFragment).commitNow();
    }

    /**
     * The alert asks the user to pick at least one app.
     */
    public void showChooseAlert(boolean show) {
        chooseAlert.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAddedAppsReady(List<AppItem2> addedApps) {
        // Only the fragment now shown in the container is checked, and only a SearchFragment
        // receives the list; otherwise the call does nothing.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.activity_list_app_container);
        if (top instanceof SearchFragment) {
            ((SearchFragment) top).setAddedApps(addedApps);
        }
    }

    @Override
    public void onBackPressed() {
        // A back stack entry means the search page is open, so this press only pops it and brings
        // the title back.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            setTitleVisible(true);
        } else {
            // The result must be set before super.onBackPressed finishes the activity, or the
            // caller gets no picked apps.
            listFragment.finishWithResult();
        }
        super.onBackPressed();
    }
}
