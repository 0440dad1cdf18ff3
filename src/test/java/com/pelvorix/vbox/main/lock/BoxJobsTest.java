/*
 * Robolectric tests that drive the privacy box screens from end to end. One launchable app is
 * installed in the shadow package manager. It is chosen on PrivacySpaceActivity, cloned by
 * PrivacySpaceTowActivity, and then opened or removed from its list. Work that finishes on other
 * threads is awaited by polling and idling the main looper. Activities started by clicks are read
 * back from the application's shadow. The locked-package set in AppLockSharePreferences is the
 * shared state the tests check after choosing and after removing.
 */
package com.pelvorix.vbox.main.lock;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.main.home.models.ApkDataLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy box: choosing apps, which are cloned and listed, opening and removing them. */
@RunWith(RobolectricTestRunner.class)
public class BoxJobsTest {
    /**
     * The package of the single installed app. The box's offer list, the lock set and the clone
     * check all look for it.
     */
    static final String APP = "org.telegram.messenger";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        VipManager.loadDefaults();
        PackageInfo pi = new PackageInfo();
        pi.packageName = APP;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = APP;
        // The apk path recorded for the installed app. aFailedCloneClosesTheProgress passes a
        // different path that does not exist instead.
        pi.applicationInfo.sourceDir = "/data/app/" + APP + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(APP, APP + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter lets a query for launcher activities find the app, which is how
        // it can appear among the box's choices.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static RecyclerView listOf(Activity activity, int min) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each round so
        // posted results arrive. It stops once the adapter holds at least min items.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < min); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Measure and layout create view holders so callers can click items. The list is returned
        // even if the wait ran out, and the count check is left to the caller.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    Intent nextStarted(Class<?> type) {
        Intent intent;
        // Consumes started intents in order and drops those for other activities, so a later call
        // sees only intents started after the match.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Chooses the recommended app on the box's first visit and lets the box clone it. */
    Activity boxWithTheApp() throws InterruptedException {
        Activity choose = Robolectric.buildActivity(PrivacySpaceActivity.class).setup().get();
        RecyclerView offered = listOf(choose, 1);
        // The offer list holds exactly the one installed app.
        assertEquals(1, offered.getAdapter().getItemCount());
        choose.findViewById(R.id.btn_add).performClick();
        // Choosing stores the package as locked even before the box screen is built.
        assertEquals(Collections.singleton(APP), AppLockSharePreferences.getInstance().getLockedPkgs());
        Intent next = nextStarted(PrivacySpaceTowActivity.class);
        assertNotNull(next);

        // The box screen is built from the intent the choose screen started, so it receives the
        // chosen apps.
        Activity box = Robolectric.buildActivity(PrivacySpaceTowActivity.class, next).setup().get();
        listOf(box, 1);
        // By the time the list shows an item, the app is installed as a clone for user 0.
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, APP));
        return box;
    }

    @Test
    public void chosenAppsAreClonedAndListed() throws InterruptedException {
        Activity box = boxWithTheApp();
        RecyclerView list = listOf(box, 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void boxedAppOpens() throws InterruptedException {
        RecyclerView list = listOf(boxWithTheApp(), 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = nextStarted(LoadingActivity.class);
        assertNotNull(open);
        assertEquals(APP, open.getStringExtra("MODEL_ARGUMENT"));
    }

    @Test
    public void appIsRemovedFromTheBox() throws InterruptedException {
        Activity box = boxWithTheApp();
        // The unlock button puts the list into select mode. Selecting the item and then clicking
        // btn_cancle should give the success toast and an empty lock set.
        box.findViewById(R.id.unlock).performClick();
        RecyclerView list = listOf(box, 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        box.findViewById(R.id.btn_cancle).performClick();
        assertEquals(app.getString(R.string.unlock_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppLockSharePreferences.getInstance().getLockedPkgs().isEmpty());
    }

    @Test
    public void leavingSelectModeGivesTheItemsTheirMenuBack() throws InterruptedException {
        Activity box = boxWithTheApp();
        box.findViewById(R.id.unlock).performClick();
        listOf(box, 1);
        // Back is expected to leave select mode, after which the item's menu is visible again.
        box.onBackPressed();
        RecyclerView list = listOf(box, 1);
        View menu = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_app_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void aFailedCloneClosesTheProgress() throws InterruptedException {
        // the app was updated since it was chosen, so its chosen apk is gone
        ArrayList<ApkDataLite> chosen = new ArrayList<>();
        // This path differs from the installed sourceDir, so the clone has no apk to read and must
        // fail.
        chosen.add(new ApkDataLite(APP, "/data/app/" + APP + "-1/base.apk", true));
        Intent intent = new Intent(app, PrivacySpaceTowActivity.class).putParcelableArrayListExtra("va.extra.APP_INFO_LIST", chosen);
        Robolectric.buildActivity(PrivacySpaceTowActivity.class, intent).setup();
        // The progress dialog shown while cloning. The loop gives it about 5 s to close, idling
        // the looper between checks.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        assertFalse(LibAppPluginOps.isAppInstalledAsUser(0, APP));
    }
}
