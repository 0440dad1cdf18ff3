/*
 * Checks the remove-ads purchase flow on MainActivity. The visible button opens a RemoveAdsDialog
 * whose buy button closes it without marking anything bought in IAPController or AdsController.
 * Once IAPController records a purchase, the button is gone and CountShowIAP.showIAP shows no
 * dialog.
 */
package com.fenrolia.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fenrolia.space.init.AdsController;
import com.fenrolia.space.init.FindViewID;
import com.fenrolia.space.removead.CountShowIAP;
import com.fenrolia.space.removead.IAPController;
import com.fenrolia.space.removead.RemoveAdsDialog;
import com.pelvorix.vbox.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsRemoveAdsTest {

    /**
     * Returns the first RemoveAdsDialog among all dialogs shown so far that is still on screen, or
     * null when there is none.
     */
    private static RemoveAdsDialog shownRemoveAds() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RemoveAdsDialog && d.isShowing()) return (RemoveAdsDialog) d;
        }
        return null;
    }

    @Test
    public void removeAdsButtonStartsAPurchaseThatStaysUnbought() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(FindViewID.findViewId(main, "btn_remove_ads"));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Dialog dialog = shownRemoveAds();

        dialog.findViewById(FindViewID.findViewId(main, "btn_iap_app")).performClick();
        // Lets the purchase attempt's posted callbacks run before checking that the dialog closed
        // and nothing is recorded as bought.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(IAPController.getIAP(main));
        assertFalse(AdsController.isBuy(main));
    }

    @Test
    public void boughtOffHidesTheRemoveAdsButtonAndPrompt() {
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // The purchase flag is set through a separate activity before MainActivity is built, so
        // MainActivity already sees it when created.
        IAPController.setIAP(any, true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(FindViewID.findViewId(main, "btn_remove_ads")).getVisibility());

        // Drives the dismissal counter with getAdsDissmiss re-evaluated on every pass, then asks
        // showIAP for the prompt; the bought state must still keep it hidden.
        for (int i = 0; i < CountShowIAP.getAdsDissmiss(main); i++) {
            CountShowIAP.countAdsDissmiss(main);
        }
        CountShowIAP.showIAP(main);
        assertTrue(shownRemoveAds() == null);
    }
}
