/*
 * Checks that the first MainActivity load makes the add-app guide the current one, starting the
 * screen through HomeJobsTest.startMain.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.home.manager.ModuleConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home screen's first load starts the guides with the add-app guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeGuideTest {

    @Test
    public void theFirstHomeLoadStartsTheAddAppGuide() {
        // ModuleConfigManager is a singleton, so this check holds only if no earlier home load in
        // the process has set the guide.
        assertFalse(ModuleConfigManager.getInstance().isCurrentGuide(AppConstants.ADD_APP_GUIDE));
        HomeJobsTest.startMain();
        assertTrue(ModuleConfigManager.getInstance().isCurrentGuide(AppConstants.ADD_APP_GUIDE));
    }
}
