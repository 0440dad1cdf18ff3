/*
 * Robolectric tests of the developer unlock on VpnNotSupportActivity: eleven clicks on the
 * tv_title view open a DeveloperUnlock dialog fragment, a code is typed into it and submitted, and
 * the result is read from VipManager's developer flag and the activity's next started intent. Each
 * test first clears the flag with VipManager.setDeveloper(false), so a pass depends on that test's
 * code alone.
 */
package com.pelvorix.vbox.main.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The not-supported page and its developer unlock. */
@RunWith(RobolectricTestRunner.class)
public class VpnRegionGateTest {
    @After
    public void clearAppStatics() {
    }


    private DeveloperUnlock openUnlock(VpnNotSupportActivity activity) {
        View title = activity.findViewById(R.id.tv_title);
        // Eleven clicks; the fragment is then taken as index 0, so the dialog must be the only
        // fragment on the activity.
        for (int i = 0; i < 11; i++) {
            title.performClick();
        }
        // Idling lets the queued fragment work finish before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (DeveloperUnlock) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void enter(DeveloperUnlock dialog, String code) {
        ((EditText) dialog.getView().findViewById(R.id.edt_input_pass)).setText(code);
        dialog.getView().findViewById(R.id.pass_dialog_btn).performClick();
        // Runs whatever the submit click posted, so the flag and any started activity are in place
        // for the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDeveloperCodeOpensTheVpn() {
        VipManager.setDeveloper(false);
        VpnNotSupportActivity activity = Robolectric.buildActivity(VpnNotSupportActivity.class).setup().get();
        // 666666 is the accepted code: the flag turns on, VpnMainActivity is started and the gate
        // activity finishes.
        enter(openUnlock(activity), "666666");
        assertTrue(VipManager.isDeveloper());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VpnMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongCodeKeepsTheGate() {
        VipManager.setDeveloper(false);
        VpnNotSupportActivity activity = Robolectric.buildActivity(VpnNotSupportActivity.class).setup().get();
        // Any other code leaves the flag off and starts no activity.
        enter(openUnlock(activity), "123456");
        assertFalse(VipManager.isDeveloper());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
