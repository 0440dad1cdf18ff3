/*
 * Sets up a two-page pager with tab buttons kept in step with the current page, and shows the
 * ad-removal and update dialogs at start. The live instance is kept in a static field for other
 * code to reach. Results from the add-apps picker and new intents are fanned out to every
 * registered ListenerRegistry, over a copy of the list so that listeners can unregister during the
 * callback. Billing gets first look at every activity result.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenrolia.space.removead.CountShowIAP;
import com.fenrolia.space.removead.RemoveAdsDialog;
import com.fenrolia.space.updateapp.UpdateVersionDialog;
import com.fenrolia.space.utilss.ActionUtils;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.update.UpdateDialog;
import com.pelvorix.vbox.main.util.AppPreferenceKeys;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a pager with the home page (HomeFragment) and the plug page
 * (NormalSpaceFragment). It hands the add-apps picker's result and new intents on to the pages
 * that registered with addListener.
 */
public class MainActivity extends EsActivity {
    /**
     * Shared with ListAppActivity.start, which starts the picker with this code.
     */
    public static final int REQUEST_ADD_APPS = 1001;
    private static final int TAB_HOME = 0;
    private static final int TAB_PLUG = 1;

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this instance, so an
     * older instance being destroyed cannot wipe out a newer one.
     */
    private static MainActivity mainActivity;

    private final List<ListenerRegistry> listeners = new ArrayList<>();
    private ViewPager pager;
    private TextView homeTab;
    private TextView plugTab;

    /**
     * Returns null before the first onCreate or after onDestroy.
     */
    public static Activity getMainAppActivity() {
        return mainActivity;
    }

    /**
     * Opens the main screen; the action a shortcut started the splash with rides along.
     */
    public static void launchWithExtra(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, action);
        if (!(context instanceof Activity)) {
            // A non-activity context has no task to start into, so startActivity needs NEW_TASK
            // there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Brings the main screen back, e.g. from a notification.
     */
    public static PendingIntent createRestartIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call and
        // refreshes its extras.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.main_pager);
        homeTab = findViewById(R.id.main_tab_home);
        plugTab = findViewById(R.id.main_tab_plug);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Index 0 is the home page; any other index gives the plug page.
                return position == TAB_HOME ? HomeFragment.newInstance() : NormalSpaceFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        homeTab.setOnClickListener(v -> pager.setCurrentItem(TAB_HOME));
        plugTab.setOnClickListener(v -> pager.setCurrentItem(TAB_PLUG));
        findViewById(R.id.main_speed_up).setOnClickListener(v -> new CleanUpIntroDialog(this).show());
        // The listener does not fire for the page shown first, so the first tab is selected by
        // hand.
        selectTab(TAB_HOME);
        CountShowIAP.showDialogRemoveAds(this, "btn_remove_ads");
        UpdateVersionDialog.showDialogUpdate(this);
        if (PreferenceHelper.getInstance().getBoolean(AppPreferenceKeys.HAS_NEW_VERSION, false)) {
            // The update dialog shows only when the stored new-version flag is true; it defaults
            // to false.
            new UpdateDialog(this).show();
        }
    }

    /**
     * An invite code copied before the app came to the front opens the VPN's free-data page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.checkClipboardInviteCode(this);
    }

    /**
     * Every third back press shows more apps in place of leaving.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so whether the screen closes is up to ActionUtils.
        ActionUtils.numberBackVideo(this);
    }

    private void selectTab(int position) {
        homeTab.setSelected(position == TAB_HOME);
        plugTab.setSelected(position == TAB_PLUG);
    }

    /**
     * The home page's "more" tile: shows the page with all plugs.
     */
    public void showHomeTab() {
        // Switches the pager to index 1, the plug page.
        pager.setCurrentItem(TAB_PLUG);
    }

    public void addListener(ListenerRegistry listener) {
        // Registering the same listener twice is ignored, so each gets one call per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ListenerRegistry listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing sees every result, including those from other requests, before the add-apps
        // checks.
        RemoveAdsDialog.funcHandleBilling(requestCode, resultCode, data);
        // Only a successful add-apps result carrying data goes on; cancels and other request codes
        // stop here.
        if (requestCode != REQUEST_ADD_APPS || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<ApkDataLite> apks = data.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
        // An empty or missing list is not passed on, so listeners never get an empty install call.
        if (apks == null || apks.isEmpty()) {
            return;
        }
        // When the extra is missing, 32 is passed on as the install mode.
        int installMode = data.getIntExtra("installMode", 32);
        // The copy lets a listener remove itself during its callback without breaking the loop.
        for (ListenerRegistry listener : new ArrayList<>(listeners)) {
            listener.installApks(apks, installMode, false, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the new extras.
        setIntent(intent);
        for (ListenerRegistry listener : new ArrayList<>(listeners)) {
            // getExtras can be null, and the listeners receive that null as it is.
            listener.onNewIntent(intent.getExtras());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemoveAdsDialog.onDestroyBp();
        if (mainActivity == this) {
            mainActivity = null;
        }
    }
}
