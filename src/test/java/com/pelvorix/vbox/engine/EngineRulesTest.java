package com.pelvorix.vbox.engine;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibApplication;
import com.pelvorix.vbox.parcel.EsInstallResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pelvorix.vbox.engine.EngineJobsTest.cloneApp;
import static com.pelvorix.vbox.engine.EngineJobsTest.outsideApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules installs rest on: the install flags and the clones' receiver limit. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    static final String APP = "com.example.chat";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        if (!(app instanceof LibApplication)) {
            LibAppPluginOps.startup(app, null);
        }
    }

    @Test
    public void installFlagsDecideReinstallsAndTheHelperRuntime() {
        String apk = outsideApp(app, APP, 1, 0);
        assertTrue(LibAppPluginOps.installPackage(apk, 0x80).isSuccess);
        long installed = LibAppPluginOps.getInstalledAppInfo(APP, 0).installTime;

        EsInstallResult again = LibAppPluginOps.installPackage(apk, 0x80);
        assertFalse(again.isSuccess);
        assertEquals(APP, again.packageName);

        EsInstallResult sameVersion = LibAppPluginOps.installPackage(apk, 0x80 | 0x4 | 0x8);
        assertTrue(sameVersion.isSuccess);
        assertFalse(sameVersion.isUpdate);
        assertEquals(installed, LibAppPluginOps.getInstalledAppInfo(APP, 0).installTime);

        outsideApp(app, APP, 2, 0);
        EsInstallResult newer = LibAppPluginOps.installPackage(apk, 0x4 | 0x8);
        assertTrue(newer.isSuccess);
        assertTrue(newer.isUpdate);
        assertEquals(0x4 | 0x8, LibAppPluginOps.getInstalledAppInfo(APP, 0).installFlags);

        // 0x400 runs the clone through the 32-bit helper, which is not installed here
        assertFalse(LibAppPluginOps.checkX32Exist());
        assertFalse(LibAppPluginOps.installPackage(outsideApp(app, "com.example.old", 1, 0), 0x400).isSuccess);
        assertNull(LibAppPluginOps.getInstalledAppInfo("com.example.old", 0));
    }

    @Test
    public void clonesShareOneReceiverLimit() throws Exception {
        assertTrue((Boolean) cloneApp(outsideApp(app, APP, 1, 600), 0x80)[2]);
        assertEquals(600, LibAppPluginOps.getInstalledApkEnableReceiver(APP));
        assertFalse(LibAppPluginOps.checkReceiverExceedTheLimit(400));
        assertTrue(LibAppPluginOps.checkReceiverExceedTheLimit(401));

        String big = outsideApp(app, "com.example.big", 1, 401);
        Object[] got = cloneApp(big, 0x80);
        assertEquals("com.example.big", got[1]);
        assertFalse((Boolean) got[2]);
        assertFalse((Boolean) got[3]);
        assertTrue(((String) got[4]).contains("receiver sum"));
        assertNull(LibAppPluginOps.getInstalledAppInfo("com.example.big", 0));

        assertTrue((Boolean) cloneApp(outsideApp(app, "com.example.small", 1, 400), 0x80)[2]);
    }
}
