/*
 * Drives the clone engine through its facade classes, LibAppPluginOps, LibActivityManager,
 * LibUserManager and LibPackageManager. The source apps are placed in Robolectric's package
 * manager by outsideApp. The tests cover cloning and uninstalling, launching and killing a clone,
 * adding a second space, pinning a shortcut, and uid assignment. They also cover X32Helper's file
 * listing and download tracking through a hooked downloads provider. cloneApp runs the same
 * install request HomePresenter uses and waits for its callback.
 */
package com.pelvorix.vbox.engine;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;

import org.robolectric.RuntimeEnvironment;

import com.bellevo.ui.inf.LibActivityManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibApplication;
import com.bellevo.ui.inf.LibPackageManager;
import com.bellevo.ui.inf.LibUserManager;
import com.pelvorix.vbox.client.ThemeBase;
import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.hook.HookRegistry;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.os.VirtualPaths;
import com.pelvorix.vbox.parcel.ESDownloadRequest;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsVbUserInfo;
import com.pelvorix.vbox.server.esservice.download.DownloadManager;
import com.pelvorix.vbox.server.x32.X32Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's jobs, through the facade the app calls, on apps installed into Robolectric's
 * PackageManager.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /**
     * Package name of the app most tests clone.
     */
    static final String APP = "com.example.chat";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The engine is started and initialized by hand, with null arguments, only when the
        // Application is not a LibApplication.
        if (!(app instanceof LibApplication)) {
            LibAppPluginOps.startup(app, null);
            LibAppPluginOps.initialize(null);
        }
    }

    /**
     * Installs pkg into Robolectric's package manager as an ordinary device app. It gets the given
     * long version code, a source path of /data/app/<pkg>/base.apk and receivers named <pkg>.R0,
     * <pkg>.R1 and so on. It also gets a <pkg>.Main activity with a MAIN/LAUNCHER filter. Returns
     * that source path, which callers hand to the engine as the APK to clone; no file is created
     * there.
     */
    public static String outsideApp(Application app, String pkg, long version, int receivers) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.setLongVersionCode(version);
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        // A receivers count of 0 gives an empty array, not null.
        pi.receivers = new ActivityInfo[receivers];
        for (int i = 0; i < receivers; i++) {
            pi.receivers[i] = new ActivityInfo();
            pi.receivers[i].packageName = pkg;
            pi.receivers[i].name = pkg + ".R" + i;
        }
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The launcher filter lets the clone's launch intent resolve to <pkg>.Main.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return pi.applicationInfo.sourceDir;
    }

    /** Installs as HomePresenter does and returns the callback's arguments. */
    static Object[] cloneApp(String apkPath, int flags) throws InterruptedException {
        // Slots follow the callback's parameter order; the clone test expects the APK path in slot
        // 0 and the package name in slot 1.
        final Object[] got = new Object[5];
        final CountDownLatch done = new CountDownLatch(1);
        // installPackages takes APK paths mapped to install flags, in insertion order; here the
        // map holds one entry.
        LinkedHashMap<String, Integer> apks = new LinkedHashMap<>();
        apks.put(apkPath, flags);
        // Results arrive only through the listener, so the latch below waits for onRequestInstall;
        // uninstall requests are ignored.
        LibAppPluginOps.installPackages(apks, new LibAppPluginOps.ApkRequestListener() {
            @Override
            public void onRequestInstall(String pkg, String path, boolean update, boolean needAsync, String desc) {
                got[0] = pkg;
                got[1] = path;
                got[2] = update;
                got[3] = needAsync;
                got[4] = desc;
                done.countDown();
            }

            @Override
            public void onRequestUninstall(String pkg) {
            }
        });
        // Fails here after ten seconds without a callback, instead of returning empty slots.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return got;
    }

    @Test
    public void clonesAnOutsideAppAndUninstallsIt() throws Exception {
        // Version 1 with two receivers.
        String apk = outsideApp(app, APP, 1, 2);
        boolean listed = false;
        // The outside-app list must include the package just placed in the device package manager.
        for (PackageInfo p : LibAppPluginOps.getOutsideInstalledApps()) {
            listed |= p.packageName.equals(APP);
        }
        assertTrue(listed);

        Object[] got = cloneApp(apk, 0x80 | 0x20);
        // The callback reports the APK path, the package, true for update and needAsync, and no
        // description.
        assertArrayEquals(new Object[]{apk, APP, true, true, null}, got);
        assertEquals(APP, LibAppPluginOps.getInstalledApps(0).get(0).packageName);
        // A fresh clone belongs only to user 0, and the flags it was cloned with are stored
        // unchanged.
        assertArrayEquals(new int[]{0}, LibAppPluginOps.getInstalledAppInfo(APP, 0).getInstalledUsers());
        assertEquals(0x80 | 0x20, LibAppPluginOps.getInstalledAppInfo(APP, 0).installFlags);

        // After uninstalling from user 0, its only user, there is no installed info and no app
        // list entry left.
        assertTrue(LibAppPluginOps.uninstallPackageAsUser(APP, 0));
        assertNull(LibAppPluginOps.getInstalledAppInfo(APP, 0));
        assertTrue(LibAppPluginOps.getInstalledApps(0).isEmpty());
    }

    @Test
    public void launchesACloneListsItRunningAndKillsIt() throws Exception {
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, APP, 1, 0), 0x80).isSuccess);
        // Installed but not yet started for user 0.
        assertFalse(LibAppPluginOps.getInstalledAppInfo(APP, 0).isLaunched(0));

        Intent intent = LibAppPluginOps.getLaunchIntent(APP, 0);
        // The test expects result 0 and a start, seen on the application, that targets the clone's
        // Main activity.
        assertEquals(0, LibActivityManager.startActivity(intent, 0));
        assertEquals(new ComponentName(APP, APP + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(LibAppPluginOps.getInstalledAppInfo(APP, 0).isLaunched(0));
        // Launching leaves exactly one running process for the clone, and killAllExcept with an
        // empty keep list removes it.
        List<ESProcessInfo> running = ProcessManager.getInstance().getRunningProcesses();
        assertEquals(1, running.size());
        assertEquals(APP, running.get(0).packageName);

        ProcessManager.getInstance().killAllExcept(new ArrayList<String>());
        assertTrue(ProcessManager.getInstance().getRunningProcesses().isEmpty());
    }

    @Test
    public void createsASpaceAndClonesIntoIt() throws Exception {
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, APP, 1, 0), 0x80).isSuccess);
        // User 1 does not exist yet, so installing into it fails and no launch intent exists for
        // it.
        assertNull(LibUserManager.getUserInfo(1));
        assertFalse(LibAppPluginOps.installPackageAsUser(1, APP));
        assertNull(LibAppPluginOps.getLaunchIntent(APP, 1));

        // The first space created after user 0 gets id 1.
        EsVbUserInfo user = LibUserManager.createUser("Space 2", 2);
        assertEquals(1, user.id);
        assertTrue(LibAppPluginOps.installPackageAsUser(1, APP));
        // Installing into user 1 adds it to the clone's user list and gives it a data dir under
        // VirtualPaths.getUserDir(1).
        assertArrayEquals(new int[]{0, 1}, LibAppPluginOps.getInstalledAppInfo(APP, 0).getInstalledUsers());
        assertNotNull(LibAppPluginOps.getLaunchIntent(APP, 1));
        assertEquals(new File(VirtualPaths.getUserDir(1), APP).getPath(),
                LibPackageManager.getPackageInfo(APP, 1, 0).applicationInfo.dataDir);
    }

    @Test
    public void createsAndRemovesAShortcut() throws Exception {
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, APP, 1, 0), 0x80).isSuccess);
        // Keeps the original icon and replaces the label with Chat 2.
        LibAppPluginOps.createShortcut(0, APP, new LibAppPluginOps.OnCreateShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap origin) {
                return origin;
            }

            @Override
            public String getName(String origin) {
                return "Chat 2";
            }
        });
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = sm.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // Pinned shortcut ids take the form package@user, here com.example.chat@0.
        assertEquals(APP + "@0", pinned.get(0).getId());
        assertEquals("Chat 2", pinned.get(0).getShortLabel().toString());

        assertTrue(LibAppPluginOps.removeShortcut(0, APP, null, null));
        // a pinned shortcut can only be disabled; Robolectric keeps those apart
        java.lang.reflect.Field disabled = org.robolectric.shadows.ShadowShortcutManager.class
                .getDeclaredField("disabledPinnedShortcuts");
        // Reads ShadowShortcutManager's private static disabledPinnedShortcuts map by reflection
        // to see that the id was disabled.
        disabled.setAccessible(true);
        assertTrue(((java.util.Map<?, ?>) disabled.get(null)).containsKey(APP + "@0"));
    }

    @Test
    public void givesEachCloneAStableUid() throws Exception {
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, APP, 1, 0), 0x80).isSuccess);
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, "com.example.mail", 1, 0), 0x80).isSuccess);
        int chat = LibPackageManager.getPackageInfo(APP, 0, 0).applicationInfo.uid;
        int mail = LibPackageManager.getPackageInfo("com.example.mail", 0, 0).applicationInfo.uid;
        // Uids are handed out in install order: chat gets 10001, mail 10002.
        assertEquals(10001, chat);
        assertEquals(10002, mail);

        // the uid store survives a restart, and an uninstalled app gets its old uid back
        LibAppPluginOps.uninstallPackage(APP, false);
        // Calling startup again simulates a restart. Maps then gets the next new uid, 10003, while
        // chat, reinstalled after its uninstall, gets 10001 back.
        LibAppPluginOps.startup(app, null);
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, "com.example.maps", 1, 0), 0x80).isSuccess);
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, APP, 1, 0), 0x80).isSuccess);
        assertEquals(10003, LibPackageManager.getPackageInfo("com.example.maps", 0, 0).applicationInfo.uid);
        assertEquals(chat, LibPackageManager.getPackageInfo(APP, 0, 0).applicationInfo.uid);
        // in another space the same clone has that user's uid of the same app id
        assertNotNull(LibUserManager.createUser("Space 2", 2));
        assertTrue(LibAppPluginOps.installPackageAsUser(1, APP));
        // In user 1 the uid is the user-0 uid plus 100000, so 10001 becomes 110001.
        assertEquals(100000 + chat, LibPackageManager.getPackageInfo(APP, 1, 0).applicationInfo.uid);
    }

    @Test
    public void answersAnX32HelperCall() throws Exception {
        // The helper package is placed in the device package manager before X32Helper is queried.
        outsideApp(app, ProxyConfig.CLONE_ARM32_PACKAGE, 1, 0);
        // One empty file under user 0's data dir for APP; getUserFilePaths must list it relative
        // to that app's directory.
        File prefs = new File(VirtualPaths.getUserDir(0), APP + "/shared_prefs/a.xml");
        assertTrue(prefs.getParentFile().mkdirs());
        assertTrue(prefs.createNewFile());

        assertEquals(Collections.singletonList("/shared_prefs/a.xml"), X32Helper.getUserFilePaths(APP));
    }

    /** A download provider that hands out ids 5, 6, ... and lists every row it holds. */
    static IInterface fakeDownloads() throws Exception {
        final Class<?> type = Class.forName("android.content.IContentProvider");
        // One-element array so the lambda can advance the id; ids start at 5.
        final long[] nextId = {5};
        // Every inserted id in insert order; query returns all of them, whatever its arguments.
        final List<Long> rows = new ArrayList<>();
        // A dynamic proxy implements IContentProvider, which is looked up by name. insert returns
        // a my_downloads URI ending in the new id, query returns a cursor of _id and title rows,
        // and any other call returns null.
        return (IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "insert":
                    rows.add(nextId[0]);
                    return Uri.parse("content://downloads/my_downloads/" + nextId[0]++);
                case "query":
                    MatrixCursor c = new MatrixCursor(new String[]{"_id", "title"});
                    for (long id : rows) {
                        c.addRow(new Object[]{id, "file" + id});
                    }
                    return c;
                default:
                    return null;
            }
        });
    }

    @Test
    public void recordsAndFiltersACloneDownloads() throws Exception {
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, APP, 1, 0), 0x80).isSuccess);
        assertTrue(LibAppPluginOps.installPackage(outsideApp(app, "com.example.mail", 1, 0), 0x80).isSuccess);
        // Calls go through the object hookProvider returns, so the engine's downloads hook sees
        // them before the fake does.
        IInterface downloads = HookRegistry.hookProvider(app, "downloads", fakeDownloads());
        Class<?> type = Class.forName("android.content.IContentProvider");
        java.lang.reflect.Method insert = null;
        java.lang.reflect.Method query = null;
        // The four-argument insert overload is picked by parameter count, while query is matched
        // by name alone, keeping the last one found.
        for (java.lang.reflect.Method m : type.getMethods()) {
            if (m.getName().equals("insert") && m.getParameterCount() == 4) insert = m;
            if (m.getName().equals("query")) query = m;
        }
        Uri uri = Uri.parse("content://downloads/my_downloads");
        ContentValues values = new ContentValues();
        // The chat download names a receiver package and class; the mail download passes no
        // values.
        values.put("notificationclass", APP + ".DownloadReceiver");
        values.put("notificationpackage", APP);

        // setCallingPackage sets which clone each following provider call is attributed to.
        ThemeBase.get().setCallingPackage(APP);
        insert.invoke(downloads, null, uri, values, null);
        ThemeBase.get().setCallingPackage("com.example.mail");
        insert.invoke(downloads, null, uri, new ContentValues(), null);

        List<ESDownloadRequest> recorded = new ArrayList<>();
        // Both inserts are recorded for user 0 in order: the first has id 5 and keeps its package
        // and notification class.
        DownloadManager.getInstance().fetchDownloads(0, 0, recorded);
        assertEquals(2, recorded.size());
        assertEquals(5, recorded.get(0).id);
        assertEquals(APP, recorded.get(0).packageName);
        assertEquals(APP + ".DownloadReceiver", recorded.get(0).notificationClass);

        // each package sees only its own downloads
        ThemeBase.get().setCallingPackage(APP);
        // With APP as caller the query returns only id 5, although the fake holds ids 5 and 6, so
        // the hook filters rows by package.
        Cursor c = (Cursor) query.invoke(downloads, null, uri, null, new Bundle(), null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(5, c.getLong(0));
        // Resets the calling package so later calls are not attributed to APP.
        ThemeBase.get().setCallingPackage(null);
    }
}
