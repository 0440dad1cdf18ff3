/*
 * Drives the home screen as a user would under Robolectric. outsideApp installs launcher apps into
 * the shadow PackageManager, and startMain builds MainActivity and waits for the grid. openPicker,
 * pick and returnToMain walk the add flow, and cloneTwo chains them to clone both apps through
 * LibAppPluginOps. The engine and loaders run on their own threads, so waitFor polls with real
 * sleeps while advancing the main looper. The clone cache, screen metrics and recorded events
 * persist for the whole process and are cleared around each test and class. The helpers are static
 * so HomeGuideTest can reuse them.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.manager.AdvertManager;
import com.pelvorix.vbox.main.home.adapter.HomeNewAppAdapter;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.splash.SplashActivity;
import com.pelvorix.vbox.main.util.EventLogger;

import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The home jobs, from the main screen as a user drives it, on apps installed into Robolectric's
 * PackageManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeJobsTest {
    /**
     * Installed as outside apps before every test, so the picker always has at least these two
     * rows.
     */
    static final String CHAT = "com.example.chat";
    static final String MAIL = "com.example.mail";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        outsideApp(CHAT, "Chat", 0);
        outsideApp(MAIL, "Mail", 0);
    }

    /**
     * Besides the singletons that TestESApplication clears, the clones' cache and the screen size
     * are kept per process: clear them before this class and after each test.
     */
    @BeforeClass
    @AfterClass
    public static void clearBeforeClass() {
        // This one method runs both before and after the class.
        clearSingletons();
    }

    @After
    public void tearDown() {
        clearSingletons();
        // the statistics stand-in keeps what it records for the whole run
        ((List<?>) ReflectionHelpers.getStaticField(dgb.token.TokenProvider.class, "events")).clear();
    }

    /**
     * Empties AppRepository's cache and zeroes AppUtils' screen fields, so they are read again for
     * this class's w411dp-h891dp-xxhdpi screen. density is a float field, so it takes a boxed 0f
     * while the int fields take 0.
     */
    static void clearSingletons() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(com.pelvorix.vbox.main.home.repo.AppRepository.getInstance(), "cache")).clear();
        // the screen size is read once and kept; this class runs on a tall screen
        for (String field : new String[]{"density", "densityDpi", "screenWidth", "screenHeight"}) {
            ReflectionHelpers.setStaticField(com.pelvorix.vbox.main.util.AppUtils.class, field, field.equals("density") ? (Object) 0f : (Object) 0);
        }
    }

    /**
     * Installs a package with a label, APK and library paths, plus receivers entries named pkg.R0,
     * pkg.R1 and so on. Its pkg.Main activity is registered for MAIN/LAUNCHER so that launcher
     * queries list it.
     */
    void outsideApp(String pkg, String label, int receivers) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        pi.applicationInfo.nativeLibraryDir = "/data/app/" + pkg + "/lib";
        pi.receivers = new android.content.pm.ActivityInfo[receivers];
        for (int i = 0; i < receivers; i++) {
            pi.receivers[i] = new android.content.pm.ActivityInfo();
            pi.receivers[i].packageName = pkg;
            pi.receivers[i].name = pkg + ".R" + i;
        }
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Polls for up to 60 s of wall time. Each round advances the main looper by 100 ms, so delayed
     * posts come due, then sleeps 10 ms so the other threads can run. An interrupt is rethrown
     * unchecked, and the last assert fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) {
        // the engine and the loaders work on their own threads: give them up to a minute
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns null until the grid view and its adapter exist, which startMain treats as not yet
     * loaded.
     */
    static HomeNewAppAdapter homeGrid(Activity main) {
        RecyclerView grid = main.findViewById(R.id.home_page_recycleview);
        return grid == null ? null : (HomeNewAppAdapter) grid.getAdapter();
    }

    /**
     * Lists each grid item's package name in adapter order, or an empty list before the grid
     * exists.
     */
    static List<String> tiles(Activity main) {
        List<String> labels = new ArrayList<>();
        HomeNewAppAdapter grid = homeGrid(main);
        if (grid != null) {
            for (AppItem item : grid.getItems()) {
                labels.add(item.getPackageName());
            }
        }
        return labels;
    }

    /**
     * A null package selects the add tile. The grid scrolls to the item and idles first, so a view
     * holder exists for it. A missing item throws AssertionError.
     */
    static View tile(Activity main, String pkgOrNull) {
        RecyclerView grid = main.findViewById(R.id.home_page_recycleview);
        HomeNewAppAdapter adapter = (HomeNewAppAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AppItem item = adapter.getItems().get(i);
            if (pkgOrNull == null ? item instanceof AddAppItem : pkgOrNull.equals(item.getPackageName())) {
                grid.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no tile " + pkgOrNull);
    }

    static Activity startMain() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a first start waits 3 s before it loads the clones
        waitFor(() -> {
            // Each round advances the main clock by 1 s, so the 3 s delay is reached in a few
            // rounds. The screen is ready once an add tile is in the grid.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return homeGrid(main) != null && homeGrid(main).getItems().stream().anyMatch(i -> i instanceof AddAppItem);
        });
        return main;
    }

    /** Opens the picker from the add tile and returns it, loaded. */
    static ListAppActivity openPicker(Activity main) {
        // Two rows, for the two apps setUp installs.
        return openPicker(main, 2);
    }

    static ListAppActivity openPicker(Activity main, int rows) {
        // The add tile starts the picker for a result. Robolectric only records that start, so the
        // test takes the intent and builds the picker from it by hand.
        tile(main, null).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ListAppActivity.class.getName(), intent.getComponent().getClassName());
        ListAppActivity picker = Robolectric.buildActivity(ListAppActivity.class, intent).setup().get();
        // Waits until at least rows app rows have loaded.
        waitFor(() -> pickerRows(picker).size() >= rows);
        return picker;
    }

    /**
     * Returns the adapter positions that hold ApkData; items of any other kind are skipped.
     */
    static List<Integer> pickerRows(ListAppActivity picker) {
        RecyclerView list = picker.findViewById(R.id.layout_list_app_recycler);
        List<Integer> rows = new ArrayList<>();
        com.pelvorix.vbox.main.home.adapter.AppListAdapter adapter = (com.pelvorix.vbox.main.home.adapter.AppListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getApp(i) instanceof ApkData) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** Leaves exactly the given packages checked in the picker. */
    static void pick(ListAppActivity picker, String... pkgs) {
        RecyclerView list = picker.findViewById(R.id.layout_list_app_recycler);
        com.pelvorix.vbox.main.home.adapter.AppListAdapter adapter = (com.pelvorix.vbox.main.home.adapter.AppListAdapter) list.getAdapter();
        List<String> wanted = java.util.Arrays.asList(pkgs);
        for (int i : pickerRows(picker)) {
            ApkData row = (ApkData) adapter.getApp(i);
            boolean checked = adapter.getCheckedApps().containsKey(row.packageName);
            if (checked != wanted.contains(row.packageName)) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    /** Hands the picker's result to the main screen as Android does, and waits for the install. */
    static void returnToMain(Activity main, Activity picker, String... installed) {
        // The add button must have finished the picker before its result is read.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the main screen's result handling, as
        // Android does when a picker returns.
        shadowOf(main).receiveResult(new Intent(main, ListAppActivity.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits until every named package has a tile; with no names this passes at once.
        waitFor(() -> {
            for (String pkg : installed) {
                if (!tiles(main).contains(pkg)) return false;
            }
            return true;
        });
    }

    static Activity cloneTwo() {
        Activity main = startMain();
        ListAppActivity picker = openPicker(main);
        pick(picker, CHAT, MAIL);
        picker.findViewById(R.id.fragment_list_app_add).performClick();
        returnToMain(main, picker, CHAT, MAIL);
        return main;
    }

    /**
     * Opens the tile's menu, takes the popup as the last view in WindowManagerGlobal's private
     * mViews list, and returns the item with the given id inside it.
     */
    static View popupItem(Activity main, String pkg, int id) {
        tile(main, pkg).findViewById(R.id.item_app_menu).performClick();
        ShadowLooper.idleMainLooper();
        // the popup's window is the last one added
        List<View> windows = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        return windows.get(windows.size() - 1).findViewById(id);
    }

    @Test
    public void splashShowsTheGuideThenTheHomeScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's guide is ready once its start button is laid out.
        waitFor(() -> splash.findViewById(R.id.fragment_guide_start_btn) != null);
        splash.findViewById(R.id.fragment_guide_start_btn).performClick();
        assertTrue(splash.isFinishing());
        // The next screen may be started after a delay, so the check polls until MainActivity is
        // the next started activity.
        waitFor(() -> {
            Intent next = shadowOf(splash).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void pickTwoAppsClonesThemOntoTheHomeScreen() {
        Activity main = cloneTwo();
        assertNotNull(LibAppPluginOps.getInstalledAppInfo(CHAT, 0));
        // clone mode: 32, and every install carries 0x80
        assertEquals(32 | 0x80, LibAppPluginOps.getInstalledAppInfo(MAIL, 0).installFlags);
    }

    @Test
    public void pickingNoAppShowsThePickersAlert() {
        ListAppActivity picker = openPicker(startMain());
        pick(picker, CHAT);
        // CHAT is checked and then unchecked again, which leaves nothing picked.
        pick(picker);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.activity_list_app_alert).getVisibility());
    }

    @Test
    public void leavingThePickerTheFirstTimeOffersAChatAppFoundOnThePhone() {
        // A third outside app is installed under the chat package the picker offers, so three rows
        // are waited for.
        outsideApp("com.whatsapp", "WhatsApp", 0);
        ListAppActivity picker = openPicker(startMain(), 3);
        picker.onBackPressed();
        // The back press leaves a result whose offered list begins with that package.
        List<com.pelvorix.vbox.main.home.models.ApkDataLite> offered = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(AppConstants.APP_INFO_LIST_EXTRA);
        assertEquals("com.whatsapp", offered.get(0).packageName);
    }

    /** Taps the clone's tile and lets the launch screen start it through the engine. */
    void open(Activity main, String pkg) {
        tile(main, pkg).performClick();
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, loading).setup();
        waitFor(() -> running().contains(pkg));
    }

    /**
     * Package names of the engine's running processes; a package may appear more than once.
     */
    static List<String> running() {
        List<String> pkgs = new ArrayList<>();
        for (com.pelvorix.vbox.parcel.ESProcessInfo p : com.pelvorix.vbox.client.core.ProcessManager.getInstance().getRunningProcesses()) {
            pkgs.add(p.packageName);
        }
        return pkgs;
    }

    @Test
    public void openingACloneLaunchesItThroughTheEngine() {
        open(cloneTwo(), CHAT);
        Intent started;
        // Each call takes the next started activity off the queue, so this skips everything before
        // the clone's own Main component. If that component never appears, started ends up null.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !new ComponentName(CHAT, CHAT + ".Main").equals(started.getComponent()));
        assertNotNull("the clone's own launch activity is started", started);
    }

    @Test
    public void cleanRunningClonesButKeepWhiteListedOnes() {
        Activity main = cloneTwo();
        open(main, CHAT);
        open(main, MAIL);
        main.findViewById(R.id.main_speed_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start_clean_up).performClick();
        ShadowLooper.idleMainLooper();
        // The clean-up button brings up a second dialog, which is now the latest one.
        android.app.Dialog speedUp = ShadowDialog.getLatestDialog();
        RecyclerView whiteList = speedUp.findViewById(R.id.speed_up_white_list);
        // Only the first row labelled Mail is clicked. The assertions then expect Mail to keep
        // running and Chat to be cleaned.
        for (int i = 0; i < whiteList.getAdapter().getItemCount(); i++) {
            View row = whiteList.findViewHolderForAdapterPosition(i).itemView;
            if ("Mail".contentEquals(((TextView) row.findViewById(R.id.item_app_name)).getText())) {
                row.findViewById(R.id.btn_clean_up).performClick();
                break;
            }
        }
        speedUp.findViewById(R.id.speed_up_clean).performClick();
        assertFalse(running().contains(CHAT));
        assertTrue(running().contains(MAIL));
    }

    @Test
    public void createShortcutPinsIt() {
        Activity main = cloneTwo();
        popupItem(main, CHAT, R.id.item_shortcut).performClick();
        waitFor(() -> app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size() > 0);
        // The pinned shortcut's id contains the clone's package name.
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId().contains(CHAT));
    }

    @Test
    public void deleteAfterConfirming() {
        Activity main = cloneTwo();
        popupItem(main, MAIL, R.id.item_delete).performClick();
        // Deletion happens only after the dialog's delete button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_delete).performClick();
        waitFor(() -> !tiles(main).contains(MAIL));
        assertNull(LibAppPluginOps.getInstalledAppInfo(MAIL, 0));
        assertTrue(tiles(main).contains(CHAT));
    }

    @Test
    public void theCompanionTileShowsOnceWhileItsAppIsAbsentAndGoesWhenDeleted() {
        // The first main screen is finished after cloning, so the companion tile is checked on a
        // second home load.
        cloneTwo().finish();
        Activity main = startMain();
        waitFor(() -> tiles(main).contains(AppConstants.MUILTE_ADVERT_PKG));
        // One more second lets any further load run, so a duplicate companion tile would show up
        // in the count.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, Collections.frequency(tiles(main), AppConstants.MUILTE_ADVERT_PKG));
        popupItem(main, AppConstants.MUILTE_ADVERT_PKG, R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_delete).performClick();
        waitFor(() -> !tiles(main).contains(AppConstants.MUILTE_ADVERT_PKG));
        // Deleting the tile must leave this event marked in EventLogger.
        assertTrue(EventLogger.isMarked(AppConstants.ADICON_SHOW_IN_HOME));
    }

    @Test
    public void theCompanionTileIsLeftOutOnceItsAppIsInstalled() {
        // With the companion's app installed as an outside app, the home screen leaves out the
        // companion tile.
        outsideApp("com.fenrolia.space", "Space", 0);
        cloneTwo().finish();
        Activity main = startMain();
        waitFor(() -> tiles(main).contains(CHAT));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(tiles(main).contains(AppConstants.MUILTE_ADVERT_PKG));
    }

    /** A local server whose /files/ad.png is a small image. */
    private static LocalServer adImageServer() throws Exception {
        File dir = Files.createTempDirectory("ad").toFile();
        new File(dir, "files").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "files/ad.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return LocalServer.start(dir);
    }

    @Test
    public void theHomeAdvertCountsAShowOnlyWhenItIsPutOnTheList() throws Exception {
        LocalServer server = adImageServer();
        AdvertManager.AdvertInfo ad = new AdvertManager.AdvertInfo();
        ad.packageName = "com.example.advert";
        ad.iconUrl = server.url("/files/ad.png");
        ad.adImageUrl = ad.iconUrl;
        // what the home-ad remote config hands over
        AdvertManager.getInstance().setAdvertAppDataList(Collections.singletonList(ad));
        try {
            // Waits until the advert image has been fetched from the local server.
            waitFor(() -> ad.adImageLoaded);
            // no clones: the advert is not put on the list
            Activity main = startMain();
            // The real sleep and idling give background loading time to finish before the show
            // count is read.
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Show counts are kept per package in the "ad_vert" preferences, and no show may be
            // counted while there are no clones.
            assertEquals(0, app.getSharedPreferences("ad_vert", 0).getInt(ad.packageName, 0));
            ListAppActivity picker = openPicker(main);
            pick(picker, CHAT);
            picker.findViewById(R.id.fragment_list_app_add).performClick();
            returnToMain(main, picker, CHAT);
            // the next home loads the clone and puts the advert beside it
            main.finish();
            Activity again = startMain();
            waitFor(() -> tiles(again).contains(ad.packageName));
            // The advert shown beside the clone is counted exactly once.
            assertEquals(1, app.getSharedPreferences("ad_vert", 0).getInt(ad.packageName, 0));
            assertEquals(ad.packageName, AdvertManager.getInstance().getCurrentShowPkg());
        } finally {
            server.stop();
            // Clears the advert list in finally, so later tests in the process start without
            // adverts.
            AdvertManager.getInstance().setAdvertAppDataList(Collections.emptyList());
        }
    }

    @Test
    public void anAdvertWhoseImageFailedGivesWayToOneThatLoaded() throws Exception {
        LocalServer server = adImageServer();
        AdvertManager.AdvertInfo missing = new AdvertManager.AdvertInfo();
        missing.packageName = "com.example.missing";
        // No file exists at this path, so this advert's image never loads.
        missing.iconUrl = server.url("/files/missing.png");
        missing.adImageUrl = missing.iconUrl;
        AdvertManager.AdvertInfo ad = new AdvertManager.AdvertInfo();
        ad.packageName = "com.example.advert";
        ad.iconUrl = server.url("/files/ad.png");
        ad.adImageUrl = ad.iconUrl;
        AdvertManager.getInstance().setAdvertAppDataList(java.util.Arrays.asList(missing, ad));
        try {
            waitFor(() -> ad.adImageLoaded);
            // the home screen asks for the advert off the main thread
            java.util.concurrent.FutureTask<com.pelvorix.vbox.main.home.models.AdvertItem> shown =
                    new java.util.concurrent.FutureTask<>(AdvertManager.getInstance()::getAdvertAppData);
            new Thread(shown).start();
            waitFor(shown::isDone);
            assertNotNull(shown.get());
            // The advert whose image failed is passed over for the one that loaded.
            assertEquals(ad.packageName, shown.get().getPackageName());
        } finally {
            server.stop();
            AdvertManager.getInstance().setAdvertAppDataList(Collections.emptyList());
        }
    }

    @Test
    public void searchThePicker() {
        Activity main = startMain();
        ListAppActivity picker = openPicker(main);
        picker.findViewById(R.id.activity_list_app_search).performClick();
        ShadowLooper.idleMainLooper();
        EditText input = picker.findViewById(R.id.search_input);
        // Of the two app labels, only Mail matches "mai", so a single result row is expected.
        input.setText("mai");
        RecyclerView results = picker.findViewById(R.id.search_list);
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.getAdapter().getItemCount());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.search_add).performClick();
        // the first time, the install mode is asked
        waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("install_mode") != null);
        InstallModeDialog mode = (InstallModeDialog) picker.getSupportFragmentManager().findFragmentByTag("install_mode");
        // Chooses ghost mode with a shortcut before confirming.
        mode.getView().findViewById(R.id.fragment_set_mode_ghost_shortcut).performClick();
        mode.getView().findViewById(R.id.fragment_set_mode_ok).performClick();
        returnToMain(main, picker, MAIL);
        // ghost mode: 256, and every install carries 0x80
        assertEquals(256 | 0x80, LibAppPluginOps.getInstalledAppInfo(MAIL, 0).installFlags);
    }

    @Test
    public void reorderIsKeptAfterARestart() {
        Activity main = cloneTwo();
        RecyclerView grid = main.findViewById(R.id.home_page_recycleview);
        List<String> before = tiles(main);
        assertTrue(before.indexOf(CHAT) < before.indexOf(MAIL));
        // the drag the ItemTouchHelper reports: CHAT dropped on MAIL, then released
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(grid.getItemDecorationAt(grid.getItemDecorationCount() - 1), "mCallback");
        // Scrolls CHAT's tile into view, so the holders below exist.
        tile(main, CHAT);
        RecyclerView.ViewHolder from = grid.findViewHolderForAdapterPosition(before.indexOf(CHAT));
        RecyclerView.ViewHolder to = grid.findViewHolderForAdapterPosition(before.indexOf(MAIL));
        assertTrue(drag.onMove(grid, from, to));
        // An idle state after the move is the release, after which the new order must survive a
        // restart.
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        main.finish();
        Activity again = startMain();
        waitFor(() -> tiles(again).contains(CHAT) && tiles(again).contains(MAIL));
        // After the restart, MAIL must now come before CHAT.
        assertTrue(tiles(again).indexOf(MAIL) < tiles(again).indexOf(CHAT));
    }

    @Test
    public void aDragThereAndBackKeepsTheOrder() {
        Activity main = cloneTwo();
        RecyclerView grid = main.findViewById(R.id.home_page_recycleview);
        List<String> before = tiles(main);
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(grid.getItemDecorationAt(grid.getItemDecorationCount() - 1), "mCallback");
        tile(main, CHAT);
        RecyclerView.ViewHolder chat = grid.findViewHolderForAdapterPosition(before.indexOf(CHAT));
        RecyclerView.ViewHolder mail = grid.findViewHolderForAdapterPosition(before.indexOf(MAIL));
        // CHAT dragged over MAIL and back in one drag
        assertTrue(drag.onMove(grid, chat, mail));
        assertTrue(drag.onMove(grid, chat, mail));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        assertEquals(before, tiles(main));
        main.finish();
        Activity again = startMain();
        waitFor(() -> tiles(again).contains(CHAT) && tiles(again).contains(MAIL));
        assertTrue(tiles(again).indexOf(CHAT) < tiles(again).indexOf(MAIL));
    }

    @Test
    public void disguiseACloneWithANameAndAnIcon() {
        Activity main = cloneTwo();
        popupItem(main, CHAT, R.id.item_privacy_install).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PrivacyInstallActivity page = Robolectric.buildActivity(PrivacyInstallActivity.class, intent).setup().get();
        RecyclerView apps = page.findViewById(R.id.fragment_privacy_install);
        // Waits until at least the two clones are listed.
        waitFor(() -> apps.getAdapter().getItemCount() >= 2);
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            View row = apps.findViewHolderForAdapterPosition(i).itemView;
            if ("Chat".contentEquals(((TextView) row.findViewById(R.id.app_name)).getText())) {
                row.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // The naming dialog is a fragment tagged "dialog".
        View dialog = ((PrivacyInstallDialog) page.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        RecyclerView icons = dialog.findViewById(R.id.recycle_app_icon);
        // The icon at position 8 is the one whose resource the final assertion expects:
        // icon_calculator.
        icons.findViewHolderForAdapterPosition(8).itemView.performClick();
        ((EditText) dialog.findViewById(R.id.et_input_appname)).setText("Calc");
        dialog.findViewById(R.id.privacy_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Calc", ((TextView) tile(main, CHAT).findViewById(R.id.item_app_name)).getText().toString());
        // Robolectric records the resource id a drawable was built from, which shows the tile's
        // icon came from icon_calculator.
        assertEquals(R.drawable.icon_calculator, shadowOf(((android.widget.ImageView) tile(main, CHAT).findViewById(R.id.item_app_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sendFeedback() {
        Activity main = startMain();
        // the first tap on the add tile brings up the feedback guide
        tile(main, null).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_feedback_guide).getVisibility());
        main.findViewById(R.id.btn_feedback).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView subjects = dialog.findViewById(R.id.rv_feedback_prob);
        // The subject at position 1 is the one whose text the recorded feedback event must
        // contain.
        subjects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_feedback_subject).performClick();
        ((EditText) dialog.findViewById(R.id.et_desc)).setText("it stops");
        dialog.findViewById(R.id.btn_feedback).performClick();
        // Succeeds once a "feedback" event holds both the description and the chosen subject's
        // text.
        waitFor(() -> {
            for (String[] e : dgb.token.TokenProvider.getEvents()) {
                if ("feedback".equals(e[0]) && String.join(" ", e).contains("it stops")
                        && String.join(" ", e).contains(app.getString(R.string.cannot_open_added_apps))) return true;
            }
            return false;
        });
    }

    @Test
    public void anOutsideAppsRemovalRemovesItsClone() {
        Activity main = cloneTwo();
        // The package is removed from the shadow PackageManager, then the removal broadcast is
        // sent by hand for the app's receiver to handle.
        shadowOf(app.getPackageManager()).deletePackage(MAIL);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + MAIL));
        app.sendBroadcast(removed);
        waitFor(() -> !tiles(main).contains(MAIL));
        assertNull(LibAppPluginOps.getInstalledAppInfo(MAIL, 0));
    }

    @Test
    public void theCloneLimitIsToldAndNothingIsAdded() {
        // 1001 receivers put this package over the clone limit, which should bring up the limit
        // toast.
        outsideApp("com.example.big", "Big", 1001);
        Activity main = startMain();
        ListAppActivity picker = openPicker(main);
        pick(picker, "com.example.big");
        picker.findViewById(R.id.fragment_list_app_add).performClick();
        // The result is delivered directly, not through returnToMain, which would wait for a tile
        // that never comes.
        shadowOf(main).receiveResult(new Intent(main, ListAppActivity.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> app.getString(R.string.clone_app_beyond_limit).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tiles(main).contains("com.example.big"));
    }

    @Test
    public void lockedAppsAreLeftOutOfTheLists() {
        Activity main = cloneTwo();
        // MAIL is locked after it was cloned and Maps before the picker opens, so the test covers
        // both the grid and the picker.
        com.pelvorix.vbox.main.lock.AppLockSharePreferences.getInstance().addLockedPkg(MAIL);
        outsideApp("com.example.maps", "Maps", 0);
        com.pelvorix.vbox.main.lock.AppLockSharePreferences.getInstance().addLockedPkg("com.example.maps");
        main.finish();
        Activity again = startMain();
        waitFor(() -> tiles(again).contains(CHAT));
        assertFalse(tiles(again).contains(MAIL));
        // Waits for just one row before checking that Maps is not among the rows.
        ListAppActivity picker = openPicker(again, 1);
        RecyclerView list = picker.findViewById(R.id.layout_list_app_recycler);
        for (int i : pickerRows(picker)) {
            assertFalse("com.example.maps".equals(((ApkData) ((com.pelvorix.vbox.main.home.adapter.AppListAdapter) list.getAdapter()).getApp(i)).packageName));
        }
    }
}
