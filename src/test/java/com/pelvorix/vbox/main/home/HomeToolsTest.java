/*
 * Drives the home screen as a user would under Robolectric, with a LocalServer serving a copy of
 * the test VPN server list from a new temporary directory for each test. Helpers from HomeJobsTest
 * start the main activity, find tiles by package and poll for conditions. The open and plugTile
 * helpers here add tapping a tile to capture the intent it starts, and finding a plug-grid tile by
 * its label. Singletons are cleared before the class and after every test, and the server is
 * stopped after every test, so no test sees another's state.
 */
package com.pelvorix.vbox.main.home;

import static com.pelvorix.vbox.main.home.HomeJobsTest.startMain;
import static com.pelvorix.vbox.main.home.HomeJobsTest.tile;
import static com.pelvorix.vbox.main.home.HomeJobsTest.tiles;
import static com.pelvorix.vbox.main.home.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavik.auro.vsdk.AuroVSDK;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.lock.ResetGuideNumberActivity;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnUserIdUtil;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The home screen's tools, their editor, the colour themes and the VPN traffic, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeToolsTest {
    Application app;
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server over its own
     * temporary directory.
     */
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("tools").toFile();
        // Only vpn_servers.json is copied in; if the resource is missing, Files.copy throws and
        // setUp fails before the test body runs.
        Files.copy(Paths.get("src/test/resources/vpn/vpn_servers.json"), new File(dir, "vpn_servers.json").toPath());
        server = LocalServer.start(dir);
    }

    @BeforeClass
    public static void clearBeforeClass() {
        // Runs once before the first test, so state left by earlier test classes in the same JVM
        // does not leak into this one.
        HomeJobsTest.clearSingletons();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing after every test, not only before the class, keeps one test's theme, tool-row
        // or VPN state out of the next test.
        HomeJobsTest.clearSingletons();
    }

    /** Taps the tile and returns the screen it starts. */
    static Intent open(Activity main, View tile) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The empty loop above drains intents already recorded, so the intent returned is the one
        // this click started, or null if it started none.
        tile.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The tile of a plug grid (the plug page or the editor) that shows the label. */
    static View plugTile(RecyclerView grid, String label) {
        // Each position is scrolled to and the looper idled before the lookup, because only rows
        // that have been laid out have a view holder to search.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            TextView name = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_plug_name);
            if (name != null && label.contentEquals(name.getText())) {
                // The name view's direct parent is returned as the tile, so callers click the
                // parent rather than the text.
                return (View) name.getParent();
            }
        }
        // Reached only when no position shows the label, so the failure message names the missing
        // tile.
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void eachToolTileShowsItsNameAndOpensItsScreen() {
        Activity main = startMain();
        // Each row holds the package, the label's string resource and the activity the tile must
        // start; the casts below rely on that column order.
        Object[][] tools = {
                {AppConstants.VPN_PKG, R.string.vpn, VpnMainActivity.class},
                {AppConstants.PRIVACY_BOX_PKG, R.string.privacy_box, ResetGuideNumberActivity.class},
                {"com.whatsapp.color", R.string.color_theme, SelectColorLaunchActivity.class},
                {AppConstants.PRIVACY_INSTALL_PKG, R.string.privacy_install, PrivacyInstallActivity.class},
                {"com.whatsapp.sticker", R.string.sticker, StickerModuleActivity.class}};
        for (Object[] tool : tools) {
            View tile = tile(main, (String) tool[0]);
            assertEquals(app.getString((Integer) tool[1]), ((TextView) tile.findViewById(R.id.item_app_name)).getText().toString());
            assertNotNull(((ImageView) tile.findViewById(R.id.item_app_icon)).getDrawable());
            // the privacy box has no PIN yet: it asks for one first
            assertEquals(((Class<?>) tool[2]).getName(), open(main, tile).getComponent().getClassName());
        }
    }

    @Test
    public void addOpensTheEditorWhereAToolLeavesAndJoinsTheHomeRow() {
        Activity main = startMain();
        // Switching to the plug tab and idling lets the plug grid fill before plugTile searches
        // it.
        main.findViewById(R.id.main_tab_plug).performClick();
        ShadowLooper.idleMainLooper();
        Intent edit = open(main, plugTile(main.findViewById(R.id.plug_page_main_recy), app.getString(R.string.btn_add)));
        assertEquals(PlugEditActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(PlugEditActivity.class, edit).setup().get();
        // The editor's tool grid is taken as the first child of the content root.
        RecyclerView tools = (RecyclerView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);

        // The first tap removes the VPN from the home row and the second adds it back. Both checks
        // use waitFor rather than an immediate assertion.
        plugTile(tools, app.getString(R.string.vpn)).performClick();
        waitFor(() -> !tiles(main).contains(AppConstants.VPN_PKG));
        plugTile(tools, app.getString(R.string.vpn)).performClick();
        waitFor(() -> tiles(main).contains(AppConstants.VPN_PKG));
        // it joins "my tools" last
        assertTrue(tiles(main).indexOf("com.whatsapp.sticker") < tiles(main).indexOf(AppConstants.VPN_PKG));
    }

    @Test
    public void colourThemesAreNamedAndTheFreeOnesOpenWithoutSharing() throws Exception {
        Activity main = startMain();
        Intent intent = open(main, tile(main, "com.whatsapp.color"));
        ActivityController<SelectColorLaunchActivity> screen = Robolectric.buildActivity(SelectColorLaunchActivity.class, intent).setup();
        // the screen's time sync runs on a worker thread; then the user comes back to the screen
        for (int i = 0; i < 100 && app.getSharedPreferences("vip_member", 0).getLong("current_time", 0) == 0; i++) {
            Thread.sleep(50);
        }
        // The loop above waits at most 100 × 50 ms = 5 s for current_time to be written; the extra
        // 300 ms sleep gives the worker more time before the pause and resume.
        Thread.sleep(300);
        screen.pause().resume();
        RecyclerView list = screen.get().findViewById(R.id.recyclerview);
        // Measuring and laying the list out by hand at 480×1600 makes positions 0 and 2 bound, so
        // their view holders are not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View dark = list.findViewHolderForAdapterPosition(0).itemView;
        View blue = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(app.getString(R.string.theme_dark), ((TextView) dark.findViewById(R.id.select_color_name)).getText().toString());
        assertNotNull(((ImageView) dark.findViewById(R.id.select_image)).getDrawable());

        // The latest dialog is recorded before any tap: a free theme must leave it unchanged, and
        // a locked one must replace it.
        Dialog before = ShadowDialog.getLatestDialog();
        dark.performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("dark", VipMemberManager.getInstance().getSelectedTheme());
        // a locked theme still asks to be shared
        blue.performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.color_vip_button));
    }

    @Test
    public void theVpnScreenShowsTheTrafficWithItsUnit() {
        // The SDK is initialised with the VPN user id before any screen is started.
        AuroVSDK.init(app, VpnUserIdUtil.getUserId(app), "com");
        Activity main = startMain();
        Intent intent = open(main, tile(main, AppConstants.VPN_PKG));
        Activity vpn = Robolectric.buildActivity(VpnMainActivity.class, intent).setup().get();
        // 104857600 / 1024 / 1024 = 100, hence the expected text 100.0MB; waitFor keeps polling
        // until the text arrives.
        TextView remaining = vpn.findViewById(R.id.remaining_tv);
        // the test data gives a new user 104857600 bytes
        waitFor(() -> "100.0MB".contentEquals(remaining.getText()));
    }
}
