/*
 * Checks the scene notification that CMS configuration turns on. postedAfterCms writes a CMS file
 * that turns it on, sets the subscriber flag, refreshes CmsNotifyManager and returns the number of
 * posted notifications. The app saves the settings into the GUIDE_NOTIFY preferences, and their
 * presence there tells the helper that the refresh is done. A non-subscriber gets one
 * notification, and a second immediate call does not raise the count of shows.
 */
package com.pelvorix.vbox.main.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.pelvorix.vbox.main.cms.CmsConfig;
import com.pelvorix.vbox.main.cms.CmsNotifyManager;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import dgb.token.TokenProvider;

@RunWith(RobolectricTestRunner.class)
public class AdsSceneNotificationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** CMS delivers the scene-notification settings; returns how many notifications are posted. */
    private int postedAfterCms(boolean subscriber) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CmsConfig.setEnvironment("prod");
        File dir = tmp.newFolder();
        Files.write(new File(dir, CmsConfig.appKeyT + ".json").toPath(),
                "{\"switch\":true,\"protect_time\":0,\"count\":5,\"interval\":6,\"country_size\":10}".getBytes());
        System.setProperty(TokenProvider.STORE_DIR_PROPERTY, dir.getPath());
        // VPNSUBSUCCESS marks the user as a subscriber; subscribers get no notification.
        PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", subscriber);

        new CmsNotifyManager(app).refresh();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The last field, "country_size", appearing in GUIDE_NOTIFY shows the settings are saved;
        // this allows up to 100 rounds of 30 ms.
        for (int i = 0; i < 100 && !app.getSharedPreferences("GUIDE_NOTIFY", 0).contains("country_size"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        // Saving comes before posting, so the extra 300 ms and a final idle let the post finish
        // before the count is taken.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return shadowOf(nm).size();
    }

    @Test
    public void sceneNotificationShowsForANonSubscriberOncePerInterval() throws Exception {
        assertEquals(1, postedAfterCms(false));
        Application app = RuntimeEnvironment.getApplication();
        // A second call right away falls inside the interval, so ad_show_times stays at 1.
        CmsNotifyManager.showNotification(app);
        assertEquals(1, app.getSharedPreferences("GUIDE_NOTIFY", 0).getInt("ad_show_times", 0));
    }

    @Test
    public void subscriberGetsNoSceneNotification() throws Exception {
        assertEquals(0, postedAfterCms(true));
    }
}
