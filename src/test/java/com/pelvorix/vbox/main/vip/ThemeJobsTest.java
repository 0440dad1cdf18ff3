/*
 * Robolectric tests of the colour-theme screen and the sticker consent, each run against a
 * LocalServer started on a fresh temporary directory. Theme state is read from the VipModule table
 * behind VipMemberManager. The synced network time is read from the vip_member preferences.
 * Because the sync runs on a worker thread, awaitSync polls that time until it moves past a known
 * value. After each test the server is stopped and the billing store is cleared, so a purchase one
 * test adds does not reach the next.
 */
package com.pelvorix.vbox.main.vip;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.StickerModuleActivity;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.util.EventLogger;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.vpn.GoogleBillingService;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Colour-theme trials and the sticker consent. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
    Application app;
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own empty directory for the server.
        File dir = Files.createTempDirectory("time").toFile();
        server = LocalServer.start(dir);
    }

    @After
    public void tearDown() {
        server.stop();
        BillingClient.clearStore();
    }

    long networkTime() {
        // This is 0 until a sync stores a time, so awaitSync(0) waits for the first sync.
        return app.getSharedPreferences("vip_member", 0).getLong("current_time", 0);
    }

    /** Waits for the theme screen's time sync, which runs on a worker thread. */
    void awaitSync(long after) throws InterruptedException {
        // Polls up to 100 times at 50 ms. The assertion fails if the time never rose above after.
        for (int i = 0; i < 100 && networkTime() <= after; i++) {
            Thread.sleep(50);
        }
        assertTrue(networkTime() > after);
    }

    VipModule theme(String name) throws Exception {
        // Reads every row on each call, so the result reflects updates made since the last call.
        // Returns null if no row has the name.
        for (VipModule m : VipMemberManager.getInstance().getVipDb().queryAll()) {
            if (m.getFunctionName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    static void click(RecyclerView list, int position) {
        // Measure and layout give the RecyclerView its view holders. Without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void colourThemeTrialLastsItsDaysThenGoesBack() throws Exception {
        Intent open = new Intent(app, SelectColorLaunchActivity.class).putExtra("package", "com.whatsapp");
        ActivityController<SelectColorLaunchActivity> screen = Robolectric.buildActivity(SelectColorLaunchActivity.class, open).setup();
        awaitSync(0);
        RecyclerView list = screen.get().findViewById(R.id.recyclerview);
        assertFalse(theme("blue").isUnlock());

        // a locked theme: the trial offer, taken by sharing the app
        click(list, 2);
        // Position 2 holds the locked blue theme. Clicking it shows the trial offer, and taking
        // the offer opens a share chooser.
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.color_vip_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        // The unlock is checked only after a pause and resume, as when the user comes back from
        // sharing.
        screen.pause().resume();
        VipModule blue = theme("blue");
        assertTrue(blue.isUnlock());
        // The trial's end is the synced time plus free days times 86400000 ms. For example, with 1
        // free day and a time T, the stored expiry is T + 86400000.
        assertEquals(networkTime() + VipMemberManager.getInstance().getFreeDay() * 86400000L, Long.parseLong(blue.getExpireTime()));

        click(list, 2);
        assertEquals("blue", VipMemberManager.getInstance().getSelectedTheme());

        // the trial day passes: the next syncs lock the theme and put the clone back on "normal"
        blue.setExpireTime(String.valueOf(System.currentTimeMillis() - 1000));
        // Expiry is moved one second into the past and written back, so the next sync finds an
        // expired trial.
        VipMemberManager.getInstance().getVipDb().update(blue);
        long last = networkTime();
        // The one-second pause lets the next sync store a time greater than last, which is what
        // awaitSync waits for.
        Thread.sleep(1000);
        VipMemberManager.getInstance().syncNetworkTime();
        awaitSync(last);
        // The short sleep lets the work after the stored time finish before the check. Two syncs
        // are needed: the first locks the theme, and the second puts the selection back to normal.
        Thread.sleep(200);
        assertFalse(theme("blue").isUnlock());
        last = networkTime();
        Thread.sleep(1000);
        VipMemberManager.getInstance().syncNetworkTime();
        awaitSync(last);
        Thread.sleep(200);
        assertEquals("normal", VipMemberManager.getInstance().getSelectedTheme());
    }

    @Test
    public void aThemeTableFromAnOlderVersionGainsTheNewColumnOnUpgrade() throws Exception {
        File path = app.getDatabasePath("vipdata");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // A table as an older version left it, without one of the current model's columns. Setting
        // version 2 means opening it through a helper with a higher version runs onUpgrade, and
        // with it addMissingColumns.
        old.execSQL("CREATE TABLE vipmodue (_id INTEGER PRIMARY KEY AUTOINCREMENT, functionType INTEGER, functionName TEXT, expireTime TEXT, isUnlock INTEGER, vipStatue INTEGER)");
        old.execSQL("INSERT INTO vipmodue (functionType, functionName, expireTime, isUnlock, vipStatue) VALUES (1, 'normal', '0', 1, 3)");
        old.setVersion(2);
        old.close();

        Intent open = new Intent(app, SelectColorLaunchActivity.class).putExtra("package", "com.whatsapp");
        RecyclerView list = Robolectric.buildActivity(SelectColorLaunchActivity.class, open).setup().get().findViewById(R.id.recyclerview);
        // After the upgrade the screen lists three themes and dark is unlocked, although the old
        // table held only the normal row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(theme("dark").isUnlock());
    }

    @Test
    public void lockedThemeOpensOnlyForASubscriber() throws Exception {
        Intent open = new Intent(app, SelectColorLaunchActivity.class).putExtra("package", "com.whatsapp");
        ActivityController<SelectColorLaunchActivity> screen = Robolectric.buildActivity(SelectColorLaunchActivity.class, open).setup();
        awaitSync(0);
        RecyclerView list = screen.get().findViewById(R.id.recyclerview);
        // Position 3 is a theme that needs a subscription. Without one, the click leaves normal
        // selected.
        click(list, 3);
        assertEquals("normal", VipMemberManager.getInstance().getSelectedTheme());

        // a subscription that the store reports, picked up by the start-up sync
        BillingClient.addPurchase(BillingClient.SkuType.SUBS, VipJobsTest.purchase("c_1_month", Purchase.PurchaseState.PURCHASED));
        // Creating the billing service runs its start-up purchase query. Idling the main looper
        // delivers the result that sets VPNSUBSUCCESS, after which the same click selects golden.
        Robolectric.buildService(GoogleBillingService.class).create();
        shadowOf(getMainLooper()).idle();
        assertTrue(PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false));
        click(list, 3);
        assertEquals("golden", VipMemberManager.getInstance().getSelectedTheme());
    }

    @Test
    public void stickerConsentSetsItsFlags() {
        StickerModuleActivity screen = Robolectric.buildActivity(StickerModuleActivity.class,
                new Intent(app, StickerModuleActivity.class).putExtra("package", "com.whatsapp")).setup().get();
        DialogFragment consent = null;
        // Keeps the last fragment the manager holds and casts it, expecting the consent dialog to
        // be that last fragment.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            consent = (DialogFragment) f;
        }
        assertNotNull(consent);
        // One agree click should log the grant event and set all three preference flags checked
        // below.
        consent.getView().findViewById(R.id.agree_grant).performClick();
        assertTrue(EventLogger.isMarked("sticker_grant_authorization"));
        assertTrue(PreferenceHelper.getInstance().getBoolean("floating_sticker_switch", false));
        assertTrue(PreferenceHelper.getInstance().getBoolean("flotview_switch", false));
        assertTrue(PreferenceHelper.getInstance().getBoolean("accept_grant_author", false));
    }
}
