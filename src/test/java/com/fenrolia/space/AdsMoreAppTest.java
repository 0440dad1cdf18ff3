/*
 * Exercises the more-apps promotion. RemotesMoreApp shows a MoreAppDialog for an entry of
 * ConfigFlurry.listMoreAppObject whose app is not installed, and its call-to-action opens that
 * app's market page. When only an installed app is listed, no dialog appears and AdCenter logs a
 * btn_ads request. ActionUtils.numberBackVideo shows the dialog on the third back press instead of
 * finishing the activity. setUp installs one package and lists one installed and one fresh entry,
 * and tearDown empties the static list again.
 */
package com.fenrolia.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.apps.dual.AdCenter;
import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.init.FindViewID;
import com.fenrolia.space.more.MoreAppDialog;
import com.fenrolia.space.more.MoreAppObject;
import com.fenrolia.space.more.RemotesMoreApp;
import com.fenrolia.space.utilss.ActionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsMoreAppTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Makes com.example.installed known to the package manager, so its entry counts as already
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        ConfigFlurry.listMoreAppObject.clear();
        ConfigFlurry.listMoreAppObject.add(entry("com.example.installed", "Installed app"));
        ConfigFlurry.listMoreAppObject.add(entry("com.example.fresh", "Fresh app"));
        // The request log is static and shared across tests, so it is cleared to make index 0 this
        // test's first request.
        AdCenter.requests.clear();
    }

    @After
    public void tearDown() {
        ConfigFlurry.listMoreAppObject.clear();
    }

    private static MoreAppObject entry(String pkg, String title) {
        return new MoreAppObject(pkg, "http://127.0.0.1:9/icon.png", title + " text",
                "http://127.0.0.1:9/cover.png", title, 1, "4.5", "1M");
    }

    @Test
    public void moreAppsShowsAnAppNotInstalledAndOpensItsStorePage() {
        Dialog dialog = null;
        // Calls showMoreApp up to 60 times until one call leaves a dialog, so calls that show
        // nothing do not fail the test.
        for (int i = 0; i < 60 && dialog == null; i++) {
            RemotesMoreApp.showMoreApp(activity);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        // With the installed entry skipped, the shown title must be the fresh one.
        TextView title = dialog.findViewById(FindViewID.findViewId(activity, "txt_title_app"));
        assertEquals("Fresh app", title.getText().toString());

        dialog.findViewById(FindViewID.findViewId(activity, "btn_ad_call_to_action")).performClick();
        // The click must start a market details intent for the fresh package and also close the
        // dialog.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.fresh", store.getDataString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void installedPickFallsBackToTheFullScreenAd() {
        // Removing index 1 leaves only the installed entry, so there is no app to promote.
        ConfigFlurry.listMoreAppObject.remove(1);
        RemotesMoreApp.showMoreApp(activity);
        // Lets posted work run before checking that no dialog appeared and that the first ad
        // request is btn_ads.
        ShadowLooper.idleMainLooper();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("btn_ads", AdCenter.requests.get(0));
    }

    @Test
    public void everyThirdBackShowsMoreAppsInsteadOfLeaving() {
        // Leaves only the fresh entry, so the dialog has an app to show.
        ConfigFlurry.listMoreAppObject.remove(0);
        for (int press = 1; press <= 3; press++) {
            // A new activity is built for each press. Presses 1 and 2 finish it, and press 3 keeps
            // it open and shows the dialog, so the press count lives outside any one activity.
            Activity main = Robolectric.buildActivity(Activity.class).setup().get();
            ActionUtils.numberBackVideo(main);
            assertEquals(press < 3, main.isFinishing());
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof MoreAppDialog);
    }
}
