/*
 * Follows a CMS-announced update from configuration to install. A local HTTP server serves a 20
 * KiB APK, a CMS file on disk announces version 99.0 with that URL, and refreshing
 * CmsApkVersionManager sets "has_new_version". MainActivity then offers an UpdateDialog. Its
 * update button opens an ApkDownloadDialog, which shows progress and then an install button that
 * starts an activity with a content URI. The order matters: the flag must be set and storage
 * mounted before MainActivity is built.
 */
package com.pelvorix.vbox.main.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsApkVersionManager;
import com.pelvorix.vbox.main.cms.CmsConfig;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.update.ApkDownloadDialog;
import com.pelvorix.vbox.main.update.UpdateDialog;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import dgb.token.TokenProvider;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdsAppUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;

    @After
    public void tearDown() {
        // The server starts partway through the test, so it is only stopped if it got that far.
        if (server != null) server.stop();
    }

    @Test
    public void newerVersionFromCmsIsDownloadedWithProgress() throws Exception {
        File serverDir = tmp.newFolder();
        new File(serverDir, "files").mkdirs();
        // The APK is 20 × 1024 = 20480 zero bytes; the progress and file-length checks below
        // expect exactly this size.
        Files.write(new File(serverDir, "files/app.apk").toPath(), new byte[20 * 1024]);
        server = LocalServer.start(serverDir);

        File cmsDir = tmp.newFolder();
        // In the prod environment the CMS file is named after appKeyF and is read from the
        // directory set in STORE_DIR_PROPERTY.
        CmsConfig.setEnvironment("prod");
        Files.write(new File(cmsDir, CmsConfig.appKeyF + ".json").toPath(), ("{\"enable\":true,\"datas\":{\"version\":\"99.0\",\"apk_url\":\""
                + server.url("/files/app.apk") + "\"}}").getBytes());
        System.setProperty(TokenProvider.STORE_DIR_PROPERTY, cmsDir.getPath());
        CmsApkVersionManager.getInstance().refresh();
        // The refresh finishes in the background; this allows up to 100 rounds of looper idling
        // and 30 ms sleeps for the flag to appear.
        for (int i = 0; i < 100 && !PreferenceHelper.getInstance().getBoolean("has_new_version", false); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        assertTrue(PreferenceHelper.getInstance().getBoolean("has_new_version", false));

        // The APK is saved to external storage, so it has to read as mounted before the download
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog offer = null;
        // Every shown dialog is searched, and the last UpdateDialog found is used.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateDialog) offer = d;
        }
        offer.findViewById(R.id.btn_update).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof ApkDownloadDialog);

        View install = download.findViewById(R.id.btn_install);
        // The install button turns visible only when the download finishes; this allows up to 200
        // rounds of 30 ms.
        for (int i = 0; i < 200 && install.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        assertEquals(View.VISIBLE, install.getVisibility());
        ProgressBar bar = download.findViewById(R.id.progressbar);
        // Progress is counted in bytes, so a finished download reads 20480, the full size, and the
        // label shows 100%.
        assertEquals(20 * 1024, bar.getProgress());
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals(20 * 1024, new File(Environment.getExternalStorageDirectory(), "app.apk").length());

        install.performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The installer is started with a content URI for the APK.
        assertEquals("content", shadowOf(app).getNextStartedActivity().getData().getScheme());
    }
}
