/*
 * Follows start-up through DualSplashActivity. With ads enabled it logs a run_app request and,
 * when no ad fills, starts SplashActivity and finishes. Once bought off it requests no ad but
 * still moves on. A later ListAppActivity logs param_item_processor and shows a DialogLoadingAds
 * that closes without finishing the screen. AdCenter's enable flag and request log are static, so
 * setUp resets both for every test.
 */
package com.fenrolia.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.apps.dual.AdCenter;
import com.fenrolia.space.activities.DualSplashActivity;
import com.fenrolia.space.dialog.DialogLoadingAds;
import com.fenrolia.space.init.AdsController;
import com.fenrolia.space.removead.IAPController;
import com.pelvorix.vbox.main.home.ListAppActivity;
import com.pelvorix.vbox.main.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsSplashTest {

    @Before
    public void setUp() {
        AdCenter.setEnableAds(true);
        AdCenter.requests.clear();
    }

    /**
     * Resolves the launcher intent from the manifest and asserts that it names DualSplashActivity,
     * so each test starts where a real launch would.
     */
    private DualSplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(DualSplashActivity.class.getName(), launcher.getComponent().getClassName());
        DualSplashActivity splash = Robolectric.buildActivity(DualSplashActivity.class, launcher).setup().get();
        // Runs posted main-thread work so the ad answer and the hand-over to SplashActivity happen
        // before the caller inspects them.
        ShadowLooper.idleMainLooper();
        return splash;
    }

    @Test
    public void startupAdAnswersNoFillAndTheSplashMovesOnToTheMainSplash() {
        DualSplashActivity splash = launch();
        assertEquals("run_app", AdCenter.requests.get(0));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void boughtOffRequestsNoAdAndStillReachesTheMainSplash() {
        // Both purchase flags are set through a plain activity before the splash is launched.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        IAPController.setIAP(any, true);
        AdsController.setBilling(any, true);
        DualSplashActivity splash = launch();
        assertTrue(AdCenter.requests.isEmpty());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void screenInTheAdTableAsksForItsAdAndMovesOnAtNoFill() throws Exception {
        // The splash runs first, as in a real start, before ListAppActivity is built.
        launch();
        ListAppActivity list = Robolectric.buildActivity(ListAppActivity.class).setup().get();
        assertTrue(AdCenter.requests.contains("param_item_processor"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof DialogLoadingAds);
        // Waits up to 100 rounds of 20 ms, about two seconds, running the looper each round until
        // the loading dialog is dismissed.
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(loading.isShowing());
        // An unfilled ad must leave the list screen open rather than finish it.
        assertFalse(list.isFinishing());
    }
}
