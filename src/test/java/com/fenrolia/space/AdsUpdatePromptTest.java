/*
 * Robolectric tests of the in-app update prompt. Each test puts an offer on a shared static update
 * list. It then shows the prompt, either by starting MainActivity or by calling showDialogUpdate
 * directly, and inspects the dialog Robolectric recorded. The list is cleared before and after
 * every test because it is static and outlives the test's activities. Offers are compared with the
 * installed versionCode: one above it counts as newer, and an equal one does not.
 */
package com.fenrolia.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.init.FindViewID;
import com.fenrolia.space.updateapp.UpdateVersionDialog;
import com.fenrolia.space.updateapp.UpdatedModel;
import com.pelvorix.vbox.main.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsUpdatePromptTest {
    private Activity activity;
    /**
     * Version code of the app under test, read from the package manager so offers can be made
     * relative to it.
     */
    private int installed;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        ConfigFlurry.mListUpdateVersion.clear();
    }

    @After
    public void tearDown() {
        ConfigFlurry.mListUpdateVersion.clear();
    }

    /**
     * Adds one offer. Only versionCode and force vary, and the title, text and link are fixed
     * values the first test checks.
     */
    private void offer(int versionCode, boolean force) {
        UpdatedModel update = new UpdatedModel();
        update.setTitle("New version");
        update.setDes("Faster clones");
        update.setStatus(1);
        update.setUrl("https://example.com/update");
        update.setVersionCode(versionCode);
        update.setForce(force);
        ConfigFlurry.mListUpdateVersion.add(update);
    }

    @Test
    public void newerVersionIsOfferedOnTheMainScreenAndOpensItsLink() {
        offer(installed + 1, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = null;
        // Other dialogs may also show when the activity starts, so the last one of the update
        // dialog type is taken.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateVersionDialog) dialog = d;
        }
        TextView title = dialog.findViewById(FindViewID.findViewId(activity, "tv_name_app"));
        assertEquals("New version", title.getText().toString());

        dialog.findViewById(FindViewID.findViewId(activity, "btn_oke_update_version_dialog")).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The click may start other activities first. Those are skipped until the ACTION_VIEW
        // intent that opens the offer's link.
        while (open != null && !Intent.ACTION_VIEW.equals(open.getAction())) {
            open = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("https://example.com/update", open.getDataString());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndNoNewerVersionShowsNothing() {
        offer(installed + 1, true);
        UpdateVersionDialog.showDialogUpdate(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With force set, neither the cancel button nor back closes the dialog.
        dialog.findViewById(FindViewID.findViewId(activity, "btn_cancel_update_version_dialog")).performClick();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Reset so that getLatestDialog returns null unless the next call shows a new dialog.
        ShadowDialog.reset();
        ConfigFlurry.mListUpdateVersion.clear();
        // An offer equal to the installed version is not newer, so no dialog should appear.
        offer(installed, false);
        UpdateVersionDialog.showDialogUpdate(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
