/*
 * Exercises features that the app starts from its own screens: the rate dialog on leaving, the
 * share guide popup, the daily event, the uncaught-exception logger, the store prices in the VIP
 * and VPN offers, and invite codes read from the clipboard. Tests seed state through
 * PreferenceHelper, static BillingClient products, the clipboard or connectivity, then build the
 * real activity and inspect dialogs, fragments and started intents. Static product and advert
 * state is reset after each test, and singletons are reset by the test application. Helpers wait
 * on the looper, build store products and drain the queue of started activities.
 */
package com.pelvorix.vbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.bellevo.ui.statistics.StatisticsManager;
import com.fenrolia.space.rateApp.RateAppDialog;
import com.pelvorix.vbox.main.cms.VipConfig;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.ShareGuideHelper;
import com.pelvorix.vbox.main.home.manager.AdvertManager;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.vpn.VpnGudieSubActivity;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dgb.token.TokenProvider;

/** The parts that the program starts itself: each from the place where it starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartedPartsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * This instance is taken when the test object is created. TestESApplication clears
     * PreferenceHelper's instance after every test, so each test starts with a fresh one.
     */
    PreferenceHelper prefs = PreferenceHelper.getInstance();

    /**
     * Products added through the static BillingClient.addProduct, and the advert list, would
     * otherwise carry over into the next test in the same JVM.
     */
    @After
    public void tearDown() {
        BillingClient.clearStore();
        AdvertManager.getInstance().setAdvertAppDataList(Collections.emptyList());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This allows up to 200 rounds of 100 ms of looper time plus 20 ms of real sleep, twice as
        // long as StartUpTest's wait, for slower start-up work.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void rateDialogAsksOnLeavingAfterTheConfiguredLaunches() {
        // before the launches: back leaves
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateAppDialog);

        // With the launch count set to 2, a new MainActivity reaches the configured threshold, so
        // back shows the rate dialog instead of finishing.
        prefs.putInt("launchDualAppCount", 2);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateAppDialog && rate.isShowing());
        assertFalse(main.get().isFinishing());
        // The counter goes up when the dialog is shown, so it is 1 after one prompt.
        assertEquals(1, prefs.getInt("rateCount", 0));
        // Cancelling the dialog finishes the activity, which is the exit that the first back press
        // held back.
        rate.findViewById(R.id.tv_cancel_dialog).performClick();
        assertTrue(main.get().isFinishing());

        // within the interval it does not ask again (the third press shows more apps)
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Two presses finish the activity and rateCount stays at 1, because the interval has not
        // passed.
        main.get().onBackPressed();
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        assertEquals(1, prefs.getInt("rateCount", 0));
    }

    @Test
    public void shareGuideShowsOnTheHomeScreenAtTheConfiguredLaunchAndHidesOnLeaving() {
        // The key is spelled "app_lanuch_count", as the app reads it.
        prefs.putInt("app_lanuch_count", 2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The popup is held in a static field of ShareGuideHelper and is read through reflection.
        PopupWindow popup = ReflectionHelpers.getStaticField(ShareGuideHelper.class, "popupWindow");
        assertTrue(popup.isShowing());
        assertEquals(1, prefs.getInt("shareCount", 0));
        // Pausing the activity must dismiss the popup.
        main.pause();
        assertFalse(popup.isShowing());
        // shown once a cycle
        main.resume();
        // Resuming does not show it again, so shareCount stays at 1.
        assertEquals(1, prefs.getInt("shareCount", 0));
    }

    @Test
    public void dailyEventIsSentOnceADayFromTheStart() throws Exception {
        // Application start sends the daily event and records its time under "daily_active" in
        // Event_DB; a stored time above 0 shows the send has happened.
        waitFor(() -> app.getSharedPreferences("Event_DB", 0).getLong("daily_active", 0) > 0);
        long sent = dailyEvents();
        assertTrue(sent > 0);
        // a later start on the same day
        StatisticsManager.getInstance().onDailyEvent("daily_active");
        // The send may run off the main thread, so 300 ms of real time passes before the count is
        // compared.
        Thread.sleep(300);
        assertEquals(sent, dailyEvents());
    }

    static long dailyEvents() {
        // Counts events keyed "daily_active" whose value contains "daily".
        return TokenProvider.getEvents().stream().filter(e -> "daily_active".equals(e[1]) && e[2].contains("daily")).count();
    }

    @Test
    public void anUncaughtExceptionOnAnAppThreadIsReported() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // The default uncaught-exception handler runs on the dying thread before it ends, so after
        // join the TraceHelper log line is already written.
        thread.start();
        thread.join();
        assertTrue(ShadowLog.getLogsForTag("TraceHelper").stream()
                .anyMatch(l -> l.msg.startsWith("crash: [") && l.msg.contains("IllegalStateException: boom")));
    }

    @Test
    public void colourScreenOffersTheVipDialogWithTheStorePrices() throws Exception {
        // LocalServer serves from a new temporary directory while the colour screen loads its
        // configuration.
        LocalServer server = LocalServer.start(Files.createTempDirectory("time").toFile());
        // The three product ids come from the price configuration of the current test group, so
        // the fake store prices line up with the dialog's rows.
        VipConfig.ProductInfo ids = VipManager.getPriceConfig(VipManager.getTestGroup());
        BillingClient.addProduct(product(ids.productId1, "$2.99"));
        BillingClient.addProduct(product(ids.productId2, "$9.99"));
        BillingClient.addProduct(product(ids.productId3, "$15.99"));
        SelectColorLaunchActivity screen = Robolectric.buildActivity(SelectColorLaunchActivity.class,
                new Intent(app, SelectColorLaunchActivity.class).putExtra("package", "com.whatsapp")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Measuring and laying out the list makes the RecyclerView bind its view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // a locked theme: the VIP offer, and its subscription line
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.color_content_two).performClick();
        // Idling the looper lets the VIP dialog fragment's transaction commit, so it can be found
        // by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment vip = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("VipUnlockDialog");
        View rows = vip.getView().findViewById(R.id.dialog_subscribe_price);
        // The price rows follow the order of productId1 to productId3.
        assertEquals("$2.99", text(rows, 0));
        assertEquals("$9.99", text(rows, 1));
        assertEquals("$15.99", text(rows, 2));
        server.stop();
    }

    @Test
    public void vpnOfferShowsTheStorePriceOfItsProduct() throws Exception {
        // The defaults are loaded first so that getDefaultPriceConfig has product ids to return.
        VipManager.loadDefaults();
        BillingClient.addProduct(product(VipManager.getDefaultPriceConfig().productId1, "$0.99"));
        VpnGudieSubActivity offer = Robolectric.buildActivity(VpnGudieSubActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) offer.findViewById(R.id.now_price)).getText().toString().endsWith("$0.99"));

        // the VPN's VIP tab lists its first product's price too
        BillingClient.addProduct(product(VipManager.getPriceConfig(VipManager.getTestGroup()).productId1, "$1.99"));
        Activity vpn = Robolectric.buildActivity(VpnMainActivity.class,
                new Intent(app, VpnMainActivity.class).putExtra(AppConstants.GO_VPN_MAIN_ACTION, 2)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("$1.99", ((TextView) vpn.findViewById(R.id.money1)).getText().toString());
    }

    static SkuDetails product(String sku, String price) throws Exception {
        // The store details are built from JSON with the product id, type "subs" and the given
        // price string.
        return new SkuDetails(new org.json.JSONObject().put("productId", sku).put("type", "subs").put("price", price).toString());
    }

    static String text(View rows, int row) {
        // Row n is the nth child of the price container, and its price is in its R.id.money text.
        View item = ((android.view.ViewGroup) rows).getChildAt(row);
        return ((TextView) item.findViewById(R.id.money)).getText().toString();
    }

    @Test
    public void copiedInviteCodeOpensTheFreeDataPageOnlyForVipOrOffline() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Get VPN data in Dual Space: [AB12CD]"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With neither VIP nor offline, no VPN page opens, but the clipboard is still emptied, so
        // the same code is not handled twice.
        assertNull(vpnPage(main));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // VPNSUBSUCCESS set to true counts as VIP: the page opens with action 1 and the code taken
        // from between the brackets.
        prefs.putBoolean("VPNSUBSUCCESS", true);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Get VPN data in Dual Space: [AB12CD]"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent page = vpnPage(main);
        assertEquals(1, page.getIntExtra(AppConstants.GO_VPN_MAIN_ACTION, 0));
        assertEquals("AB12CD", page.getStringExtra(AppConstants.VPN_MAIN_INVITE_CODE));

        prefs.putBoolean("VPNSUBSUCCESS", false);
        // A null active network makes the device offline, which also opens the page for a non-VIP
        // user.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Get VPN data in Dual Space: [AB12CD]"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("AB12CD", vpnPage(main).getStringExtra(AppConstants.VPN_MAIN_INVITE_CODE));
    }

    @Test
    public void copiedTextWithEmptyBracketsLeavesTheHomeScreenUp() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Brackets with nothing between them give no code, so no VPN page is started.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Get VPN data in Dual Space: []"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(vpnPage(main));
    }

    static Intent vpnPage(Activity main) {
        // Started activities are removed from the queue as they are read, so each call sees only
        // intents that earlier calls have not taken.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && VpnMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
