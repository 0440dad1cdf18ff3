/*
 * Checks how the rate prompt routes a rating. A star tap closes the dialog from
 * RateAppDialog.funcShowRateApp. Two stars start a mailto send intent, and five stars start the
 * app's market page, followed a second later by FixShowRateWindowActivity.
 */
package com.fenrolia.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.fenrolia.space.init.FindViewID;
import com.fenrolia.space.rateApp.RateAppDialog;
import com.pelvorix.vbox.main.rate.FixShowRateWindowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsRateAppTest {

    private Activity activity;

    /**
     * Builds a new activity and shows a new dialog on each call, so the returned intent is the
     * first one that this rating started.
     */
    private Intent rateWith(String star) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateAppDialog.funcShowRateApp(activity, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(FindViewID.findViewId(activity, star)).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void lowStarsGoToFeedbackHighStarsToTheStorePage() {
        Intent feedback = rateWith("img_two");
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());

        Intent store = rateWith("img_five");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                store.getDataString());
        // Drawing over the store is not allowed here, so the rate tip opens as its own screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Advancing the looper one second runs the delayed launch; the intent after the store page
        // must target FixShowRateWindowActivity.
        Intent tip = shadowOf(activity).getNextStartedActivity();
        assertEquals(FixShowRateWindowActivity.class.getName(), tip.getComponent().getClassName());
    }
}
