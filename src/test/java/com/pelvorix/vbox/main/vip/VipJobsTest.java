/*
 * Checks the VIP page reached from the home banner, the prices and VIP status that
 * GoogleBillingService's sync takes from BillingClient's store, and the restore button. setUp
 * empties the store, loads VipManager's defaults and picks that test group's three SKUs, so the
 * assertions follow whichever group the defaults give. product and purchase build store entries
 * from JSON. ThemeJobsTest and SignInJobsTest reuse purchase and openFromHome.
 */
package com.pelvorix.vbox.main.vip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.VipMember1Activity;
import com.pelvorix.vbox.main.home.models.VipBanner;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.vpn.GoogleBillingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP page, the billing sync and their purchase gates, on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
    Application app;
    String[] skus;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BillingClient.clearStore();
        VipManager.loadDefaults();
        String group = VipManager.getTestGroup();
        // Groups A and B have their own SKUs, and any other group falls to the C set. Group B's
        // middle package is three months, while the others use six.
        if (group.equals("A")) {
            skus = new String[]{AppConstants.A1_MONTH_SKU, AppConstants.A6_MONTH_SKU, AppConstants.A1_YEAR_SKU};
        } else if (group.equals("B")) {
            skus = new String[]{AppConstants.B1_MONTH_SKU, AppConstants.B3_MONTH_SKU, AppConstants.B1_YEAR_SKU};
        } else {
            skus = new String[]{AppConstants.C1_MONTH_SKU, AppConstants.C6_MONTH_SKU, AppConstants.C1_YEAR_SKU};
        }
    }

    @After
    public void tearDown() {
        BillingClient.clearStore();
    }

    static SkuDetails product(String sku, String price) throws Exception {
        // The JSON carries the id, type subs, price and description. The price is what the money1
        // to money3 fields show.
        return new SkuDetails(new JSONObject().put("productId", sku).put("type", "subs").put("price", price)
                .put("description", "VIP " + sku).toString());
    }

    static Purchase purchase(String sku, int state) throws Exception {
        // The token is built from the SKU, for example token-c_1_month, so each SKU gets its own
        // token.
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseState", state)
                .put("purchaseToken", "token-" + sku).toString(), "");
    }

    VipMember1Activity openFromHome() {
        // the home screen's VIP banner
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        View banner = new VipBanner(home).createView(new FrameLayout(home));
        banner.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VipMember1Activity.class.getName(), intent.getComponent().getClassName());
        VipMember1Activity page = Robolectric.buildActivity(VipMember1Activity.class, intent).setup().get();
        // Idle so the page's posted work runs before any text is read.
        shadowOf(getMainLooper()).idle();
        return page;
    }

    static String text(VipMember1Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    void runBillingSync() {
        // Each call creates, idles and destroys its own service, so repeated syncs in one test
        // each read the store's current contents.
        ServiceController<GoogleBillingService> sync = Robolectric.buildService(GoogleBillingService.class).create();
        shadowOf(getMainLooper()).idle();
        sync.destroy();
    }

    boolean vip() {
        // VIP status is the VPNSUBSUCCESS preference that the sync sets.
        return PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
    }

    @Test
    public void vipPageShowsTheGroupsThreePackages() {
        VipMember1Activity page = openFromHome();
        assertEquals(skus[0], text(page, R.id.prodId1));
        assertEquals(skus[1], text(page, R.id.prodId2));
        assertEquals(skus[2], text(page, R.id.prodId3));
        // The third package is the yearly one.
        assertTrue(text(page, R.id.name3).contains(app.getString(R.string.vpn_vip_year)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_subs).getVisibility());
    }

    @Test
    public void productListGivenToTheStoreShowsItsPrices() throws Exception {
        BillingClient.addProduct(product(skus[0], "$1.99"));
        BillingClient.addProduct(product(skus[1], "$8.99"));
        BillingClient.addProduct(product(skus[2], "$14.99"));
        // Prices reach the page only through the sync, so it must run before the page opens.
        runBillingSync();
        VipMember1Activity page = openFromHome();
        assertEquals("$1.99", text(page, R.id.money1));
        assertEquals("$8.99", text(page, R.id.money2));
        assertEquals("$14.99", text(page, R.id.money3));
    }

    @Test
    public void restoreFindsNothingToRestore() {
        VipMember1Activity page = openFromHome();
        // With an empty store, restore shows the not-found toast and grants nothing.
        page.findViewById(R.id.restory_gpsub).performClick();
        assertEquals(app.getString(R.string.no_found_vipmsg), ShadowToast.getTextOfLatestToast());
        assertFalse(vip());
    }

    @Test
    public void syncSetsVipOnlyFromAPurchaseTheStoreReports() throws Exception {
        runBillingSync();
        assertFalse(vip());

        // A PENDING purchase does not count; only the PURCHASED one added next sets VIP.
        BillingClient.addPurchase(BillingClient.SkuType.SUBS, purchase(skus[0], Purchase.PurchaseState.PENDING));
        runBillingSync();
        assertFalse(vip());

        BillingClient.addPurchase(BillingClient.SkuType.SUBS, purchase(skus[1], Purchase.PurchaseState.PURCHASED));
        runBillingSync();
        assertTrue(vip());
        VipMember1Activity page = openFromHome();
        // For a VIP, the page shows the success mark and hides the subscribe button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.subs_success).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_subs).getVisibility());
    }
}
